/*
 * Drives each site screen end to end under Robolectric. A TestWeb serves a canned page on this
 * machine, and start() reaches the screen through the main screen's card list. show() or paste()
 * then submits a link, and results() waits for the download dialog tagged "fragment_info" and
 * returns its argument Bundle. assertArgs checks the video, image and m3u8 lists and the
 * description, and web.requests shows which page was fetched. Failure paths are checked through
 * the latest toast with assertToastAndNoDialog, which also requires the progress closed and no
 * dialog. Each test opens its TestWeb in try-with-resources so ports 80 and 443 are freed before
 * the next test binds them.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Facebook, Instagram post, Twitter, Pinterest and Dailymotion: from the main screen's card to the download dialog. */
@RunWith(RobolectricTestRunner.class)
public class SiteScreensTest {
    /**
     * Compared with assertEquals, so the app's toast wording and this text must change together;
     * it is shown for input that holds no http(s) link.
     */
    static final String NO_URL = "Please Check Url. if correct!";
    /**
     * Toast expected when a fetch fails, never answers, returns 404 or finds no media.
     */
    static final String NO_RESULT = "There is No result to show. please try Other Link!";

    // og:video, og:image and og:description win over the page's other .mp4 links
    @Test
    public void facebook() throws Exception {
        // Closing the server at the end of the block frees the fixed ports for the next test.
        try (TestWeb web = new TestWeb()) {
            // The &amp; entities must come back as plain & in the expected lists, and the script's
            // other.mp4 must not appear because og:video is present.
            web.page("/watch/videos/10", "<meta property=\"og:video\" content=\"https://www.facebook.com/v/1.mp4?a=1&amp;b=2\">\n"
                    + "<meta property=\"og:image\" content=\"https://www.facebook.com/i/1.jpg?x=1&amp;y=2\">\n"
                    + "<meta property=\"og:description\" content=\"Tom &amp; Jerry\">\n<script>\"https://www.facebook.com/other.mp4\"</script>");
            Xvideofaceapi a = open("Facebook Downloader", Xvideofaceapi.class);
            // Pages are matched by path alone, so the real site link reaches the local server
            // through the test hosts file.
            Bundle r = results(show(a, "https://www.facebook.com/watch/videos/10"));
            assertArgs(r, Arrays.asList("https://www.facebook.com/v/1.mp4?a=1&b=2"), Arrays.asList("https://www.facebook.com/i/1.jpg?x=1&y=2"), "Tom & Jerry");
            // Exactly one request is expected: a second fetch, a different host or a changed path
            // would alter this list.
            assertEquals(Arrays.asList("GET www.facebook.com/watch/videos/10"), web.requests);
        }
    }

    // A URL-encoded link from the clipboard, og:video and og:image with their entities undone, the
    // "caption" as description; the video row downloads the undone link
    @Test
    public void instagramPost() throws Exception {
        try (TestWeb web = new TestWeb()) {
            web.page("/p/ABC/", "<meta property=\"og:image\" content=\"https://www.instagram.com/e35/a.jpg?ig=1&amp;oh=2\" />\n"
                    + "<meta property=\"og:video\" content=\"https://www.instagram.com/e35/clip.mp4?efg=abc&amp;_nc_ht=x&amp;oh=00_Af\" />\n"
                    + "<script>window._sharedData = {\"caption\": \"Sunset\"};</script>");
            Xvideoinstaapi a = open("Instagram Downloader", Xvideoinstaapi.class);
            // The clipboard holds a percent-encoded link; the screen must decode it into the text
            // field before fetching, as the next assertion checks.
            Bundle r = results(paste(a, "https%3A%2F%2Fwww.instagram.com%2Fp%2FABC%2F"));
            assertEquals("https://www.instagram.com/p/ABC/", ((EditText) a.findViewById(R.id.webobo)).getText().toString());
            String video = "https://www.instagram.com/e35/clip.mp4?efg=abc&_nc_ht=x&oh=00_Af";
            assertArgs(r, Arrays.asList(video), Arrays.asList("https://www.instagram.com/e35/a.jpg?ig=1&oh=2"), "Sunset");
            assertEquals(Arrays.asList("GET www.instagram.com/p/ABC/"), web.requests);

            // The storage permission is granted before tapping the row, so the video row's tap
            // goes on to enqueue a DownloadManager request.
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            DownloadsTest.download(a, "Video 1");
            // downloadid is a static list shared by all screens, so the newest entry is the
            // request the tap just enqueued.
            long id = XvideoMainActivity.downloadid.get(XvideoMainActivity.downloadid.size() - 1);
            DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            // The enqueued URI must be the entity-decoded link, not the raw &amp; form found in
            // the page.
            assertEquals(video, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        }
    }

    // No og:video, so every quoted .mp4 link, script slashes and entities undone
    @Test
    public void twitter() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // In the Java source \\/ becomes \/ in the page, the JSON-escaped slash the parser
            // must undo; with no og:video both quoted .mp4 links are collected in page order.
            web.page("/jack/status/20", "<meta property=\"og:image\" content=\"https://twitter.com/media/t.jpg\">\n"
                    + "<script>{\"playbackUrl\":\"https:\\/\\/twitter.com\\/v\\/a.mp4?tag=1&amp;x=2\",\"b\":\"https://twitter.com/v/b.mp4\"}</script>");
            Xvideotweetapi a = open("Twitter Downloader", Xvideotweetapi.class);
            Bundle r = results(show(a, "https://twitter.com/jack/status/20"));
            // The description is empty because the page has no og:description.
            assertArgs(r, Arrays.asList("https://twitter.com/v/a.mp4?tag=1&x=2", "https://twitter.com/v/b.mp4"), Arrays.asList("https://twitter.com/media/t.jpg"), "");
            assertEquals(Arrays.asList("GET twitter.com/jack/status/20"), web.requests);
        }
    }

    // A shared text from the clipboard; twitter:image:src, an https .gif src and a JSON "image" .gif
    @Test
    public void pinterest() throws Exception {
        try (TestWeb web = new TestWeb()) {
            web.page("/pin/42/", "<meta name=\"twitter:image:src\" content=\"https://www.pinterest.com/736x/a.jpg?x=1&amp;y=2\">\n"
                    + "<meta name=\"og:description\" content=\"Cats\">\n<img src=\"https://www.pinterest.com/originals/b.gif\">\n"
                    + "<script>{\"image\":\"https://www.pinterest.com/originals/c.gif\"}</script>");
            Xvideopinterest a = open("Pinterest Downloader", Xvideopinterest.class);
            // The pasted text has words before the link, so the screen must pull the https link
            // out of the shared text.
            Bundle r = results(paste(a, "Pin on Pinterest: https://www.pinterest.com/pin/42/"));
            // No videos: only images are collected here, in the order twitter:image:src, then the
            // img .gif, then the JSON "image" .gif.
            assertArgs(r, Collections.<String>emptyList(), Arrays.asList("https://www.pinterest.com/736x/a.jpg?x=1&y=2",
                    "https://www.pinterest.com/originals/b.gif", "https://www.pinterest.com/originals/c.gif"), "Cats");
            assertEquals(Arrays.asList("GET www.pinterest.com/pin/42/"), web.requests);
            // a server that takes the request and never answers: the fetch gives up and says so
            web.stall("/pin/43/");
            ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_info")).dismissAllowingStateLoss();
            // The first dialog is dismissed so assertToastAndNoDialog can find none, and the toast
            // is cleared so the await below waits for the new one instead of returning on an old
            // toast.
            ShadowToast.reset();
            show(a, "https://www.pinterest.com/pin/43/");
            // The stalled handler keeps the connection open until TestWeb.close, so a toast can
            // only come from the screen giving up on its own, and it must do so within await's 10
            // second limit.
            TestWeb.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertToastAndNoDialog(a, NO_RESULT);
        }
    }

    // The mp4 links of the player's "qualities" JSON (not its stream, not other .mp4 links); description cut to 200
    @Test
    public void dailymotion() throws Exception {
        // Builds 250 'd' characters from a char array of 250 NUL characters; the expected
        // description is its first 200, checking the cut.
        String longText = new String(new char[250]).replace('\0', 'd');
        try (TestWeb web = new TestWeb()) {
            // The qualities JSON holds an m3u8 "auto" stream and two mp4 entries; only the 380 and
            // 720 mp4 urls are expected, in that order, while ad.mp4 outside the JSON is left out
            // and m3u8list stays empty.
            web.page("/video/x5", "<meta property=\"og:image\" content=\"https://www.dailymotion.com/x5.jpg\">\n"
                    + "<meta property=\"og:description\" content=\"" + longText + "\">\n<script>var ad = \"https://www.dailymotion.com/ad.mp4\";\n"
                    + "var config = {\"metadata\":{\"qualities\":{\"auto\":[{\"type\":\"application\\/x-mpegURL\",\"url\":\"https:\\/\\/www.dailymotion.com\\/m.m3u8\"}],"
                    + "\"380\":[{\"type\":\"video\\/mp4\",\"url\":\"https:\\/\\/www.dailymotion.com\\/380.mp4\"}],"
                    + "\"720\":[{\"type\":\"video\\/mp4\",\"url\":\"https:\\/\\/www.dailymotion.com\\/720.mp4\"}]},\"other\":1}};</script>");
            Xvideodailymotion a = open("Dailymotion Downloader", Xvideodailymotion.class);
            // The link is plain http, but requests record only host and path, not the scheme, so
            // this passes whether the page is fetched over port 80 or 443.
            Bundle r = results(show(a, "http://www.dailymotion.com/video/x5"));
            assertArgs(r, Arrays.asList("https://www.dailymotion.com/380.mp4", "https://www.dailymotion.com/720.mp4"),
                    Arrays.asList("https://www.dailymotion.com/x5.jpg"), longText.substring(0, 200));
            assertEquals(Arrays.asList("GET www.dailymotion.com/video/x5"), web.requests);
        }
    }

    // every screen, typed or pasted: text without an http(s) link fetches nothing, closes the progress and says so
    @Test
    public void linkWithoutUrlIsRefused() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // SCREENS and TITLES are read at the same index, so each pass opens one screen through
            // its own card.
            for (int i = 0; i < SCREENS.length; i++) {
                AppCompatActivity a = open(TITLES[i], SCREENS[i]);
                ShadowToast.reset();
                // A host without a scheme counts as no link and must be refused before any fetch.
                show(a, "www.facebook.com/watch/videos/10");
                assertToastAndNoDialog(a, NO_URL);
                ShadowToast.reset();
                // The same refusal must hold for clipboard text with no link in it.
                paste(a, "copied words, no link");
                assertToastAndNoDialog(a, NO_URL);
            }
            // Across all five screens and both inputs, refused text must never reach the network.
            assertEquals(Collections.emptyList(), web.requests);
        }
    }

    // every screen: a page without media, and a page that is not there, end in the no-result toast
    @Test
    public void pageWithoutMediaSaysNoResult() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // The page has only a description and a relative .gif src, not an https one, so no
            // screen finds media in it.
            web.page("/empty", "<meta property=\"og:description\" content=\"text only\">\n<img src=\"/local.gif\">");
            for (int i = 0; i < SCREENS.length; i++) {
                AppCompatActivity a = open(TITLES[i], SCREENS[i]);
                // /empty answers 200 without media, /missing gets TestWeb's 404 with no body; both
                // must end in the no-result toast.
                for (String path : new String[]{"/empty", "/missing"}) {
                    ShadowToast.reset();
                    // HOSTS follows the same order as SCREENS, so each screen is given a link on
                    // its own site.
                    show(a, "https://" + HOSTS[i] + path);
                    TestWeb.await(() -> ShadowToast.getTextOfLatestToast() != null);
                    assertToastAndNoDialog(a, NO_RESULT);
                    // contains rather than equals, because requests keep growing over every screen
                    // and path of the loop.
                    assertTrue(web.requests.contains("GET " + HOSTS[i] + path));
                }
            }
        }
    }

    // the other branch of each og:video parser: Facebook falls back to .mp4 links, Twitter takes og:video
    @Test
    public void ogVideoElseMp4LinksOnFacebookAndTwitter() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // No og:video here, so the quoted hd_src and sd_src links are expected, with JSON
            // slashes and &amp; undone, in page order.
            web.page("/f", "<meta property=\"og:image\" content=\"https://www.facebook.com/p.jpg\">\n"
                    + "{\"hd_src\":\"https:\\/\\/www.facebook.com\\/hd.mp4?oh=1&amp;oe=2\",\"sd_src\":\"https:\\/\\/www.facebook.com\\/sd.mp4\"}");
            // With og:video present, the other quoted .mp4 on the page must be ignored.
            web.page("/t", "<meta property=\"og:video\" content=\"https://twitter.com/v/og.mp4?a=1&amp;b=2\">\n\"https://twitter.com/v/other.mp4\"");
            Bundle r = results(show(open("Facebook Downloader", Xvideofaceapi.class), "https://www.facebook.com/f"));
            assertArgs(r, Arrays.asList("https://www.facebook.com/hd.mp4?oh=1&oe=2", "https://www.facebook.com/sd.mp4"), Arrays.asList("https://www.facebook.com/p.jpg"), "");
            r = results(show(open("Twitter Downloader", Xvideotweetapi.class), "https://twitter.com/t"));
            // The image list is empty because the /t page has no og:image.
            assertArgs(r, Arrays.asList("https://twitter.com/v/og.mp4?a=1&b=2"), Collections.<String>emptyList(), "");
        }
    }

    // Dailymotion's JSON that holds only a stream gives no video, so the page's quoted .mp4 links are taken
    @Test
    public void dailymotionQualitiesWithoutMp4FallBackToPageLinks() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // The qualities JSON holds only an m3u8 stream, so the page's quoted .mp4 in the
            // script is the only video expected.
            web.page("/video/x6", "{\"qualities\":{\"auto\":[{\"type\":\"application\\/x-mpegURL\",\"url\":\"https:\\/\\/www.dailymotion.com\\/m.m3u8\"}]}}\n"
                    + "<script>{\"src\":\"https:\\/\\/www.dailymotion.com\\/f.mp4?a=1&amp;b=2\"}</script>");
            Bundle r = results(show(open("Dailymotion Downloader", Xvideodailymotion.class), "https://www.dailymotion.com/video/x6"));
            // m3u8list stays empty: the stream url in the JSON is not kept either.
            assertArgs(r, Arrays.asList("https://www.dailymotion.com/f.mp4?a=1&b=2"), Collections.<String>emptyList(), "");
        }
    }

    // a page that comes in while the screen is stopped is kept and shown when the screen is back
    @Test
    public void resultWhileStoppedShowsOnReturn() throws Exception {
        try (TestWeb web = new TestWeb()) {
            web.page("/jack/status/30", "<meta property=\"og:image\" content=\"https://twitter.com/media/s.jpg\">");
            // start() returns the controller rather than the screen so the test can drive the
            // lifecycle.
            ActivityController<Xvideotweetapi> c = start("Twitter Downloader", Xvideotweetapi.class);
            // The screen is stopped before the link is sent, so the page arrives while it is
            // stopped.
            c.pause().stop();
            show(c.get(), "https://twitter.com/jack/status/30");
            // Waits until the screen's resultsPending flag turns true, which the test treats as
            // the fetch having ended while stopped.
            TestWeb.await(() -> c.get().resultsPending);
            // No dialog may be shown while the screen is stopped.
            assertNull(c.get().getSupportFragmentManager().findFragmentByTag("fragment_info"));
            // Bringing the screen back must show the held result; results() then finds the dialog
            // and resultsPending must be cleared.
            c.restart().start().resume();
            assertArgs(results(c.get()), Collections.<String>emptyList(), Arrays.asList("https://twitter.com/media/s.jpg"), "");
            assertFalse(c.get().resultsPending);
        }
    }

    /**
     * SCREENS, TITLES and HOSTS are parallel arrays indexed together; a generic Class array cannot
     * be created directly, so a raw Class array is used and the unchecked warning suppressed.
     */
    @SuppressWarnings("unchecked")
    static final Class<? extends AppCompatActivity>[] SCREENS = new Class[]{
            Xvideofaceapi.class, Xvideoinstaapi.class, Xvideotweetapi.class, Xvideopinterest.class, Xvideodailymotion.class};
    /**
     * Each title must equal a card title on the main screen, since start() picks the card by
     * comparing this text.
     */
    static final String[] TITLES = {"Facebook Downloader", "Instagram Downloader", "Twitter Downloader", "Pinterest Downloader", "Dailymotion Downloader"};
    static final String[] HOSTS = {"www.facebook.com", "www.instagram.com", "twitter.com", "www.pinterest.com", "www.dailymotion.com"};

    /**
     * Same as start() but drops the controller, for tests that never change the lifecycle.
     */
    static <T extends AppCompatActivity> T open(String title, Class<T> screen) {
        return start(title, screen).get();
    }

    /** Starts the main screen, taps the card with this title and starts the screen from the Intent it sent. */
    static <T extends AppCompatActivity> ActivityController<T> start(String title, Class<T> screen) {
        // setup() runs create, start and resume, so the card list is laid out before it is
        // searched.
        XvideoMainActivity main = Robolectric.buildActivity(XvideoMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        // Each position is scrolled to and the looper idled, because
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
            // The first card whose title matches is clicked; if none matches, no Intent is started
            // and the lines below fail the test.
            if (title.equals(((TextView) card.itemView.findViewById(R.id.title)).getText().toString())) {
                card.itemView.findViewById(R.id.card_view).performClick();
                break;
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checks that the card leads to the expected screen class before building it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the Intent the card really sent, so any extras it carries reach
        // the screen.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Types the text and taps "show", after the buttons' double-tap guard has passed. */
    static AppCompatActivity show(AppCompatActivity a, String text) {
        // Moves the main looper 3 seconds ahead so the double-tap guard has passed; since each
        // call does this, repeated show() calls on one screen are all accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) a.findViewById(R.id.webobo)).setText(text);
        // The fetch runs in the background, so callers wait with results() or TestWeb.await.
        a.findViewById(R.id.btnshow).performClick();
        return a;
    }

    /** Puts the text on the clipboard and taps "paste". */
    static AppCompatActivity paste(AppCompatActivity a, String text) {
        // Same 3 second wait as show(), so a paste right after a show is not swallowed by the
        // guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
        // btndl is the button that reads the clipboard into the text field and fetches.
        a.findViewById(R.id.btndl).performClick();
        return a;
    }

    /** The arguments of the download dialog the screen shows under its tag. */
    static Bundle results(final AppCompatActivity a) {
        // Polls with TestWeb.await, because the fetch ends on a background thread and the dialog
        // is added later on the main looper.
        TestWeb.await(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("fragment_info");
        // The tagged fragment must be the download dialog, not some other fragment under the same
        // tag.
        assertTrue(f instanceof XvideonewDownloadDialog);
        // By the time the dialog is shown, the progress must already be closed.
        assertNoProgress();
        return f.getArguments();
    }

    static void assertArgs(Bundle r, java.util.List<String> videos, java.util.List<String> images, String desc) {
        // The keys videolist, imagelist, m3u8list and desc are the ones the download dialog is
        // read by; m3u8list is expected empty in every test here.
        assertEquals(videos, r.getStringArrayList("videolist"));
        assertEquals(images, r.getStringArrayList("imagelist"));
        assertEquals(Collections.emptyList(), r.getStringArrayList("m3u8list"));
        assertEquals(desc, r.getString("desc"));
    }

    /** The "Loading..." progress is closed on every path. */
    static void assertNoProgress() {
        // The list can hold dialogs shown earlier and dismissed, so only a ProgressDialog still
        // showing fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    static void assertToastAndNoDialog(AppCompatActivity a, String toast) {
        // Runs posted main-looper work first, so the toast and any dismissal have happened before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNoProgress();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_info"));
    }
}
