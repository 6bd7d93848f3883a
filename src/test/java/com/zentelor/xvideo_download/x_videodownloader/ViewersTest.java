/*
 * Checks the app's own viewers under Robolectric: a GIF opened from the files list or from an
 * outside ACTION_VIEW Intent, the image and video viewers reached from the statuses list, and the
 * download buttons of the story image and video viewers. Before each test, start() grants both
 * storage permissions, builds the main screen and reads the download folder from shared
 * preferences. Helpers from MyFilesTest open the files list and find rows, TestWeb serves canned
 * API JSON for the story flow, and assertDownload reads the newest DownloadManager request to
 * check its link, folder and file name.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 20: the GIF viewer, the in-app image and video viewers, and the download button of the story viewers. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    /** A 3 x 2 GIF. */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 3, 0, 2, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            ',', 0, 0, 0, 0, 3, 0, 2, 0, 0, 2, 2, (byte) 0x84, 0x51, 0, ';'};
    /**
     * Rebuilt before every test by start(); the cards of its list lead to the screens under test.
     */
    XvideoMainActivity main;
    /**
     * Download folder from the app's preferences under pref_dir; test files are written here and
     * downloads must land here.
     */
    String folder;

    @Before
    public void start() throws Exception {
        MyFilesTest.forgetFileProviderRoots();
        // Both read and write are granted so the list screens can read storage and the download
        // buttons can save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(XvideoMainActivity.class, new Intent()).setup().get();
        folder = XvideoMainActivity.sharedPref.getString(main.getString(R.string.pref_dir), "");
    }

    @Test
    public void gifFromMyFilesAndFromOtherApps() throws Exception {
        // The file is named dance.gif because assertGif expects the title "dance", the name
        // without its extension.
        File gif = write(new File(folder, "dance.gif"), GIF);
        Xvideorecyclerview files = MyFilesTest.openMyFiles(main);
        // The first row is the only file in the folder, the GIF just written.
        MyFilesTest.rows(files, R.id.my_recycler_view).getChildAt(0).findViewById(R.id.card_view).performClick();
        // The viewer is built from the Intent the files list actually started.
        Xvideogifanimate viewer = Robolectric.buildActivity(Xvideogifanimate.class, shadowOf(files).getNextStartedActivity()).setup().get();
        assertGif(viewer);

        // The second path: an outside Intent is resolved through the package manager, which shows
        // the viewer is registered for image/gif.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gif), "image/gif");
        view.setComponent(main.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        assertEquals(Xvideogifanimate.class.getName(), view.getComponent().getClassName());
        assertGif(Robolectric.buildActivity(Xvideogifanimate.class, view).setup().get());
    }

    static void assertGif(Xvideogifanimate viewer) {
        // The action bar title is the file name without ".gif".
        assertEquals("dance", viewer.getSupportActionBar().getTitle());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.gif)).getDrawable();
        // The shown bitmap must have the 3 x 2 size of the GIF constant, proving the file was
        // decoded rather than a placeholder shown.
        assertEquals(3, shown.getBitmap().getWidth());
        assertEquals(2, shown.getBitmap().getHeight());
    }

    @Test
    public void localFilesOpenInTheAppsViewers() throws Exception {
        // Files go in the statuses folder under external storage, the folder the statuses list
        // reads.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // The .jpg holds the GIF bytes, which decode as an image; the .mp4 is 8 zero bytes, since
        // only its URI and prepared state are checked.
        File picture = write(new File(statuses, "s.jpg"), GIF);
        File video = write(new File(statuses, "s.mp4"), new byte[8]);
        // Card 1 of the main list opens the statuses screen.
        tapCard(main, 1);
        Activity list = Robolectric.buildActivity(Xvideowhatsappapi.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = MyFilesTest.rows(list, R.id.my_recycler_view);
        // Row order is not assumed: each row is treated as video or picture by whether its player
        // icon is visible.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            row.findViewById(R.id.view).performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            if (row.findViewById(R.id.iconplayer).getVisibility() == View.VISIBLE) {
                XvideovideoPlayer player = Robolectric.buildActivity(XvideovideoPlayer.class, next).setup().get();
                ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoView));
                assertEquals(Uri.fromFile(video).toString(), shadow.getVideoURIString());
                // onPrepared is called by hand; the viewer must start playback there, which START
                // confirms.
                shadow.getOnPreparedListener().onPrepared(null);
                assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
            } else {
                // The picture viewer is built from the row's Intent, whose "src" extra must be the
                // file URI.
                final ImageView image = Robolectric.buildActivity(Xvideoimageview.class, next).setup().get().findViewById(R.id.imagetoshow);
                assertEquals(Uri.fromFile(picture).toString(), next.getStringExtra("src"));
                // The image is loaded asynchronously, so the test waits until a drawable is set.
                TestWeb.await(() -> image.getDrawable() != null);
            }
        }
    }

    @Test
    public void storyViewersDownloadTheShownLink() throws Exception {
        // Preferences are filled before the flow so the gate screen goes on to the user list with
        // a stored user id and session.
        XvideoMainActivity.sharedPref.edit().putBoolean("intro", true).putString("user_id", "1").putString("sessionID", "s1").apply();
        try (TestWeb web = new TestWeb()) {
            web.page("/api/v1/accounts/current_user/", "{}");
            // One user with pk 7, which is why the reel media page is served at /feed/user/7/.
            web.page("/api/v1/feed/reels_tray/", "{\"tray\":[{\"user\":{\"pk\":\"7\",\"username\":\"ann\"}}]}");
            // Item 0 is an image (media_type 1) and item 1 a video (media_type 2) with a thumbnail
            // candidate.
            web.page("/api/v1/feed/user/7/reel_media/", "{\"items\":["
                    + "{\"media_type\":1,\"image_versions2\":{\"candidates\":[{\"url\":\"https://i.instagram.com/p/pic.jpg?se=1\"}]},\"user\":{\"username\":\"ann\"}},"
                    + "{\"media_type\":2,\"video_versions\":[{\"url\":\"https://i.instagram.com/v/clip.mp4\"}],"
                    + "\"image_versions2\":{\"candidates\":[{\"url\":\"https://i.instagram.com/v/t.jpg\"}]},\"user\":{\"username\":\"ann\"}}]}");
            // Card 3 of the main list opens the story gate screen.
            tapCard(main, 3);
            Activity gate = Robolectric.buildActivity(Xvideogetaway.class, shadowOf(main).getNextStartedActivity()).setup().get();
            Activity users = Robolectric.buildActivity(Xvideouserlist.class, started(gate)).setup().get();
            // The user list gets its adapter only after the API answers, so the test waits for it.
            TestWeb.await(() -> ((RecyclerView) users.findViewById(R.id.userlist)).getAdapter() != null);
            MyFilesTest.rows(users, R.id.userlist).getChildAt(0).findViewById(R.id.card_view).performClick();
            Activity grid = Robolectric.buildActivity(XvideouserData.class, started(users)).setup().get();
            RecyclerView items = MyFilesTest.rows(grid, R.id.userdata);

            items.getChildAt(0).findViewById(R.id.framelayout).performClick();
            Activity image = Robolectric.buildActivity(Xvideodimageview.class, shadowOf(grid).getNextStartedActivity()).setup().get();
            image.findViewById(R.id.download).performClick();
            // The saved name is the last path segment without the query: pic.jpg?se=1 gives
            // pic.jpg.
            assertDownload("https://i.instagram.com/p/pic.jpg?se=1", "pic.jpg");
            // The image viewer finishes after starting the download.
            assertTrue(image.isFinishing());

            items.getChildAt(1).findViewById(R.id.framelayout).performClick();
            Activity player = Robolectric.buildActivity(Xvideodplayer.class, shadowOf(grid).getNextStartedActivity()).setup().get();
            player.findViewById(R.id.download).performClick();
            assertDownload("https://i.instagram.com/v/clip.mp4", "clip.mp4");
        }
    }

    void assertDownload(String link, String name) {
        // The newest id in the shared static list is the request the button just enqueued.
        long id = XvideoMainActivity.downloadid.get(XvideoMainActivity.downloadid.size() - 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        assertEquals(link, request.getUri().toString());
        File saved = new File(request.getDestination().getPath());
        assertEquals(folder, saved.getParent());
        // The name must be eight digits, underscore, six digits, underscore, then the link's name,
        // such as 12345678_123456_pic.jpg; the name is the failure message.
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}_" + name));
    }

    static Intent started(Activity a) {
        // peek does not take the Intent, so the wait leaves it for getNextStartedActivity to take.
        TestWeb.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void tapCard(XvideoMainActivity main, int index) {
        // Taps the card of the main list at this position; positions follow the adapter's order.
        MyFilesTest.rows(main, R.id.my_recycler_view).getChildAt(index).findViewById(R.id.card_view).performClick();
    }

    static File write(File f, byte[] bytes) throws Exception {
        // Overwrites any existing file, and the stream is closed before the File is returned.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }
}
