/*
 * Tests the post-repost screen, which is opened from the main screen's fifth card with a link
 * taken from the clipboard. TestWeb serves fixed pages whose og meta tags carry the media links
 * and description, and whose script JSON carries the caption, user name and profile picture. The
 * first test follows one video post through loading, caption copy, saving through DownloadManager
 * and sharing to the Instagram app, then repeats the share for a picture post. The second test
 * feeds text without a link and a page without media, then loads a picture post with the user name
 * shown.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import util.AppHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Instagram repost: a post link from the clipboard, served by TestWeb, copy caption, save, repost; then its rules. */
@RunWith(RobolectricTestRunner.class)
public class InstagramRepostTest {
    /**
     * Base post link; the first test appends "?igshid=1", and the edit text is expected to keep
     * that query.
     */
    private static final String POST = "https://www.instagram.com/p/abc/";

    static String page(String media, String description) {
        return "<meta property=\"og:image\" content=\"https://www.instagram.com/m/p.jpg?efg=abc&amp;oh=1\" />\n" + media
                + "<meta property=\"og:description\" content=\"" + description + "\" />\n"
                + "<script>{\"profile_pic_url\": \"https://www.instagram.com/m/bob.jpg\", \"username\": \"bob\","
                + " \"edges\": [{\"node\": {\"text\": \"Sunny day \\u00e9t\\u00e9 #beach\"}}]}</script>";
    }

    /** Puts the text on the clipboard and opens the repost screen from its card on the main screen. */
    static Xvideoinstarepost_1 repost(String clipboard) {
        // The clipboard is set before the main screen is created, so the link is there when the
        // repost screen opens and reads it without any typing.
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", clipboard));
        XvideoMainActivity main = InstagramStoryTest.main();
        // The fifth card, at adapter position 4, leads to the repost screen.
        InstagramStoryTest.click((RecyclerView) main.findViewById(R.id.my_recycler_view), 4, R.id.card_view);
        return InstagramStoryTest.open(shadowOf(main).getNextStartedActivity(), Xvideoinstarepost_1.class);
    }

    @Test
    public void loadCopyCaptionSave() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // The video URL is written with "&amp;" entities; the save request and the fetch log
            // below expect plain "&", so the screen unescapes it.
            web.page("/p/abc/", page("<meta property=\"og:video\" content=\"https://www.instagram.com/m/v.mp4?efg=abc&amp;_nc_ht=x&amp;oh=00_Af\" />\n", "9 Likes - Bob (@bob) on Instagram"));
            Xvideoinstarepost_1 a = repost("Look at this " + POST + "?igshid=1 on Instagram");
            TextView caption = (TextView) a.findViewById(R.id.textview);
            // Loading runs off the main thread, so the test waits for the caption to fill before
            // checking any view.
            TestWeb.await(() -> caption.getText().length() > 0);
            assertEquals("Sunny day \u00e9t\u00e9 #beach", caption.getText().toString());
            assertEquals(POST + "?igshid=1", ((EditText) a.findViewById(R.id.edittext)).getText().toString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.playericon).getVisibility());
            // The user-name frame stays hidden while pref_usernamesaved is unset; the second test
            // shows it once the setting is true.
            assertEquals(View.GONE, a.findViewById(R.id.screenframe).getVisibility());
            // The clipboard reads empty once the link has been taken from it, before any copy
            // click.
            assertEquals("", AppHelper.getClipboardText(a));

            a.findViewById(R.id.copycaption).performClick();
            assertEquals("Sunny day \u00e9t\u00e9 #beach", AppHelper.getClipboardText(a));
            assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());

            // Storage permission is granted before the save click; the save is then expected to
            // enqueue a DownloadManager request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            a.findViewById(R.id.save).performClick();
            // downloadid is a static list, and its last entry is the id of the newest request.
            long id = XvideoMainActivity.downloadid.get(XvideoMainActivity.downloadid.size() - 1);
            DownloadManager.Request r = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
            assertEquals("https://www.instagram.com/m/v.mp4?efg=abc&_nc_ht=x&oh=00_Af", shadowOf(r).getUri().toString());
            String dir = XvideoMainActivity.sharedPref.getString(a.getString(R.string.pref_dir), "");
            // The destination must be the saved folder followed by "/", eight digits, "_", six
            // digits, "_.mp4". The folder is put into the pattern unescaped.
            assertTrue(shadowOf(r).getDestination().getPath().matches(dir + "/\\d{8}_\\d{6}_\\.mp4"));
            assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());

            // The video body "video" is served before the repost click, because the share sends a
            // local copy written to a.temp.
            web.page("/m/v.mp4", "video");
            a.findViewById(R.id.repost).performClick();
            Intent share = InstagramStoryTest.next(a);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("com.instagram.android", share.getPackage());
            assertEquals("video/*", share.getType());
            // The shared stream URI ends with the temp file's name, and the file holds the served
            // bytes.
            assertEquals(a.temp.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
            assertEquals("video", new String(Files.readAllBytes(a.temp.toPath()), StandardCharsets.UTF_8));
            // TestWeb logs each fetch as "GET host/path?query". This entry proves the copy came
            // from the unescaped video URL.
            assertTrue(web.requests.toString(), web.requests.contains("GET www.instagram.com/m/v.mp4?efg=abc&_nc_ht=x&oh=00_Af"));

            // a picture post loaded once the setting shows the user name: its repost goes to Instagram, also
            // where the name's frame, never shown on this screen, gives no picture to stamp
            XvideoMainActivity.sharedPref.edit().putBoolean(a.getString(R.string.pref_usernamesaved), true).apply();
            // An empty media argument leaves only og:image, so this is a picture post whose image
            // body is "picture".
            web.page("/p/pic/", page("", "9 Likes - Bob (@bob) on Instagram")).page("/m/p.jpg", "picture");
            ((EditText) a.findViewById(R.id.edittext)).setText("https://www.instagram.com/p/pic/");
            // Advances the main looper three seconds so that work posted after setText has run
            // before the paste click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            a.findViewById(R.id.paste).performClick();
            // The play icon going GONE marks that the picture post, not the earlier video, is now
            // loaded.
            TestWeb.await(() -> a.findViewById(R.id.playericon).getVisibility() == View.GONE);
            a.findViewById(R.id.repost).performClick();
            assertEquals("image/*", InstagramStoryTest.next(a).getType());
        }
    }

    @Test
    public void linksWithoutPostAndPagesWithoutMedia() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // This is a picture page, with no og:video tag, used at the end of the test.
            web.page("/p/abc/", page("", "9 Likes - Bob (@bob) on Instagram"));
            web.page("/p/none/", "<html>no post here</html>");
            // clipboard text with no Instagram link: nothing is fetched
            Xvideoinstarepost_1 a = repost("just some words");
            // This toast appears when the screen opens, from the clipboard text alone.
            assertEquals("PLease Check URL is Correct.", ShadowToast.getTextOfLatestToast());
            // typed text with no link
            ((EditText) a.findViewById(R.id.edittext)).setText("no link here");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            a.findViewById(R.id.paste).performClick();
            assertEquals("Incorrect URL. please try to type Correct URL", ShadowToast.getTextOfLatestToast());
            // Neither the clipboard text nor the typed text caused any request.
            assertTrue(web.requests.isEmpty());

            // a page with no media
            ((EditText) a.findViewById(R.id.edittext)).setText("https://www.instagram.com/p/none/");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            a.findViewById(R.id.paste).performClick();
            // The media-less page is fetched, so the refusal arrives asynchronously and the test
            // waits for its toast.
            TestWeb.await(() -> "please try again!".equals(ShadowToast.getTextOfLatestToast()));
            // With no media found, the preview frame stays hidden.
            assertEquals(View.GONE, a.findViewById(R.id.framelayout).getVisibility());

            // a picture post, with the user name shown when the setting asks for it
            XvideoMainActivity.sharedPref.edit().putBoolean(a.getString(R.string.pref_usernamesaved), true).apply();
            ((EditText) a.findViewById(R.id.edittext)).setText(POST);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            a.findViewById(R.id.paste).performClick();
            TextView user = (TextView) a.findViewById(R.id.userprofilen);
            TestWeb.await(() -> user.getText().length() > 0);
            // The name comes from the page's "username" value "bob", shown with a leading "@".
            assertEquals("@bob", user.getText().toString());
            // This is the opposite of the first test's GONE check: with pref_usernamesaved true,
            // the frame is shown.
            assertEquals(View.VISIBLE, a.findViewById(R.id.screenframe).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.playericon).getVisibility());
        }
    }
}
