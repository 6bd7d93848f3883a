/*
 * Robolectric tests for the download dialog and the download queue. Downloads are read back from
 * the DownloadManager's shadow, whose recorded requests give the link, destination and
 * notification visibility. XvideoMainActivity.downloadid is a static list shared by all screens:
 * the dialog adds ids to it and the queue reads and trims it, so it is cleared before each test.
 * The dialog is reached either through a real site screen reading a TestWeb page, or shown
 * directly by dialog(); the queue is opened from the drawer. Queue rows poll DownloadManager on
 * other threads and post updates to the main looper, so the queue tests step the looper with
 * runUntil and count polling threads with polls().
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import util.AppHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 (download dialog) and 17 (queue), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String VIDEO = "https://www.dailymotion.com/v.mp4";
    /**
     * The application's DownloadManager, whose shadow records the requests the app enqueues and
     * those the tests enqueue directly.
     */
    final DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);

    @Before
    public void emptyQueue() {
        // The list is static and outlives each test in the same process. Without clearing it, ids
        // from an earlier test would break the size and content checks.
        XvideoMainActivity.downloadid.clear();
    }

    static XvideoMainActivity main() {
        // A plain ACTION_MAIN start, with no shared link for the main screen to pass on.
        return Robolectric.buildActivity(XvideoMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    static void layout(View v) {
        // A RecyclerView outside a window has no size and binds no rows. Exact measure specs of
        // 1080 by 10000 pixels leave room for every row, so getChildCount and
        // findViewHolderForAdapterPosition can see them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 10000);
    }

    /** Taps "Download" on the dialog's row with this title. */
    static void download(FragmentActivity a, String title) {
        // The dialog is looked up by its tag "fragment_info", and its rows sit under R.id.links.
        // Rows without a title view are skipped.
        ViewGroup links = (ViewGroup) a.getSupportFragmentManager().findFragmentByTag("fragment_info").getView().findViewById(R.id.links);
        for (int i = 0; i < links.getChildCount(); i++) {
            View row = links.getChildAt(i);
            TextView t = (TextView) row.findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) {
                row.findViewById(R.id.btndownload).performClick();
                return;
            }
        }
        // Reached only when no row carries that title, e.g. "Video 2" when the dialog got one
        // video.
        fail("no row " + title);
    }

    ShadowDownloadManager.ShadowRequest request(long id) {
        // getRequest gives the enqueued Request; the second shadowOf exposes its link, destination
        // and notification visibility.
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    @Test
    public void dialogFromASiteScreenEnqueuesTheLinkIntoTheSaveFolder() throws Exception {
        // Granted beforehand, so the tap enqueues at once instead of opening the permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        try (TestWeb web = new TestWeb()) {
            // The page offers an og:image and a quoted .mp4 link; the .mp4 is expected as the row
            // "Video 1".
            web.page("/video/x1", "<meta property=\"og:image\" content=\"https://www.dailymotion.com/i.jpg\">\n\"" + VIDEO + "\"");
            XvideoMainActivity main = main();
            RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
            layout(cards);
            // Position 7 is the card for Xvideodailymotion, in the same order that AppScreensTest
            // checks.
            cards.findViewHolderForAdapterPosition(7).itemView.performClick();
            final Xvideodailymotion a = Robolectric.buildActivity(Xvideodailymotion.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) a.findViewById(R.id.webobo)).setText("https://www.dailymotion.com/video/x1");
            // The main looper's clock is moved forward three seconds, so posts due in that time
            // run before the button is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            a.findViewById(R.id.btnshow).performClick();
            // The page is fetched away from the test thread, so the test waits until the dialog
            // fragment is attached.
            TestWeb.await(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);

            // The prefix is taken before and after the tap because the clock second may change
            // between them, for example from "..._235959_" to "..._000000_". Either name is
            // accepted.
            String before = AppHelper.generatePrefix();
            download(a, "Video 1");
            String after = AppHelper.generatePrefix();
            assertEquals(1, XvideoMainActivity.downloadid.size());
            ShadowDownloadManager.ShadowRequest r = request(XvideoMainActivity.downloadid.get(0));
            assertEquals(VIDEO, r.getUri().toString());
            File dest = new File(r.getDestination().getPath());
            // Without a chosen folder, the file goes to the folder named by R.string.foldername
            // under the external storage root.
            assertEquals(new File(Environment.getExternalStorageDirectory(), a.getString(R.string.foldername)), dest.getParentFile());
            assertTrue(dest.getName(), Arrays.asList(before + "v.mp4", after + "v.mp4").contains(dest.getName()));
            assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, r.getNotificationVisibility());
            assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The dialog as every site screen shows it, over the main screen. */
    static XvideoMainActivity dialog(String video, String image) {
        // One video, one image and no m3u8 links, so the dialog shows the rows "Video 1" and
        // "Image 1".
        XvideoMainActivity main = main();
        XvideonewDownloadDialog d = new XvideonewDownloadDialog();
        Bundle b = new Bundle();
        b.putStringArrayList("videolist", new ArrayList<>(Arrays.asList(video)));
        b.putStringArrayList("imagelist", new ArrayList<>(Arrays.asList(image)));
        b.putStringArrayList("m3u8list", new ArrayList<String>());
        b.putString("desc", "a clip");
        d.setArguments(b);
        d.show(main.getSupportFragmentManager(), "fragment_info");
        // Idling lets the dialog fragment create its view before download() searches its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void folderAndNotificationFollowTheSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        XvideoMainActivity main = dialog(VIDEO, "https://www.dailymotion.com/p/i.jpg?w=1");
        String dir = main.getString(R.string.pref_dir);
        File folder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.foldername));
        // With pref_dir removed, the app folder is expected to be used and written back to
        // pref_dir, as the next two assertions check.
        XvideoMainActivity.sharedPref.edit().remove(dir).commit();
        download(main, "Video 1");
        assertEquals("no pref_dir: the app folder", folder, new File(request(XvideoMainActivity.downloadid.get(0)).getDestination().getPath()).getParentFile());
        assertEquals("and it is stored", folder.getPath(), XvideoMainActivity.sharedPref.getString(dir, null));

        // The folder does not exist yet; the download is expected to create it. With the download
        // notification setting turned off, the request is expected to be hidden.
        File chosen = new File(Environment.getExternalStorageDirectory(), "Chosen");
        XvideoMainActivity.sharedPref.edit().putString(dir, chosen.getPath())
                .putBoolean(main.getString(R.string.pref_notificationdownloader), false).commit();
        download(main, "Image 1");
        ShadowDownloadManager.ShadowRequest r = request(XvideoMainActivity.downloadid.get(1));
        assertTrue("the chosen folder is made", chosen.isDirectory());
        assertEquals(chosen, new File(r.getDestination().getPath()).getParentFile());
        // The image link "i.jpg?w=1" should give a name ending in "_i.jpg": the prefix, then the
        // file name with its query dropped.
        assertTrue("query dropped from the name", r.getDestination().getPath().endsWith("_i.jpg"));
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, r.getNotificationVisibility());
    }

    /** Answers the activity's open permission request as the system's permission dialog does. */
    static void answer(Activity a, int result) {
        // The open request must ask for exactly the write-storage permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, asked.requestedPermissions);
        // The answer is delivered as the result of the activity started for the request, with the
        // names and results extras; Robolectric passes that on to onRequestPermissionsResult.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void deniedStoragePermissionEnqueuesNothingAndAGrantOnTheNextTapDownloads() {
        XvideoMainActivity main = dialog(VIDEO, "https://www.dailymotion.com/i.jpg");
        download(main, "Video 1");
        // A denial shows the requester's toast and enqueues nothing.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission is needed to continue. please allow it!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());

        // The second tap asks again. The permission is granted in the shadow application before
        // the answer, so any check made after the grant passes.
        download(main, "Video 1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, XvideoMainActivity.downloadid.size());
        assertEquals(VIDEO, request(XvideoMainActivity.downloadid.get(0)).getUri().toString());
    }

    long enqueue(String name) {
        // The download is enqueued directly, without the dialog, and its id is added to the shared
        // list the queue reads.
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse(VIDEO)).setTitle(name)
                .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name))));
        XvideoMainActivity.downloadid.add(id);
        return id;
    }

    /**
     * The main screen, its drawer, then the drawer's "queue" item. The screen is not put in a window and the
     * tests lay its list out: a running row polls without pause and posts each update, so the main looper is
     * never idle while one shows.
     */
    static Xvideoqueue queue() {
        XvideoMainActivity main = main();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.queue, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Xvideoqueue.class.getName(), next.getComponent().getClassName());
        // The lifecycle stops at resume without making the activity visible, so the activity is
        // never attached to a window.
        return Robolectric.buildActivity(Xvideoqueue.class, next).create().start().postCreate(null).resume().get();
    }

    @Test
    public void queueShowsTheDownloadAndRemoveCancelsIt() {
        long id = enqueue("v.mp4");
        long other = enqueue("w.mp4");
        Xvideoqueue q = queue();
        RecyclerView rows = (RecyclerView) q.findViewById(R.id.my_recycler_queue);
        layout(rows);
        // Both ids in the shared list give a row.
        assertEquals(2, rows.getChildCount());
        // Removing the first row is expected to cancel its download and drop its id, so only other
        // remains.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remover).performClick();
        assertNull("cancelled in DownloadManager", shadowOf(dm).getRequest(id));
        assertEquals(Arrays.asList(other), XvideoMainActivity.downloadid);
        assertEquals(1, rows.getAdapter().getItemCount());
        q.finish();
    }

    /** The rows' polls of DownloadManager now running. */
    static int polls() {
        int n = 0;
        // A thread counts once: the inner loop breaks at its first matching frame, even if more
        // adapter frames follow.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The "$" prefix matches the adapter's inner and anonymous classes, where the poll
                // code runs.
                if (frame.getClassName().startsWith(XvideoqueueAdapter.class.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void aRowPollsOnlyWhileItShowsItsDownload() {
        // A running status keeps the row's poll alive.
        request(enqueue("running.mp4")).setStatus(DownloadManager.STATUS_RUNNING);
        Xvideoqueue q = queue();
        RecyclerView rows = (RecyclerView) q.findViewById(R.id.my_recycler_queue);
        layout(rows);
        runUntil(() -> polls() == 1);
        // bound again: the new poll takes over from the old one
        rows.getAdapter().notifyDataSetChanged();
        layout(rows);
        runUntil(() -> polls() == 1);
        // the screen closes: its poll ends
        q.finish();
        runUntil(() -> polls() == 0);
    }

    @Test
    public void finishedAndFailedRowsLeaveTheQueueRunningOnesStay() {
        // The finished and failed rows are expected to drop their ids from the shared list; the
        // running one stays.
        request(enqueue("done.mp4")).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request(enqueue("failed.mp4")).setStatus(DownloadManager.STATUS_FAILED);
        long running = enqueue("running.mp4");
        request(running).setStatus(DownloadManager.STATUS_RUNNING);
        // 1048576 of 4194304 bytes is 25%, and AppHelper.formatSize(25, 4194304) gives "1.00 MB /
        // 4.00 MB", the texts asserted below.
        request(running).setTotalSize(4194304);
        request(running).setBytesSoFar(1048576);
        Xvideoqueue q = queue();
        RecyclerView rows = (RecyclerView) q.findViewById(R.id.my_recycler_queue);
        layout(rows);
        runUntil(() -> XvideoMainActivity.downloadid.size() == 1);
        assertEquals(Arrays.asList(running), XvideoMainActivity.downloadid);
        // Laid out again because the list shrank from three rows to one, so position 0 is now the
        // running download.
        layout(rows);
        final View row = rows.findViewHolderForAdapterPosition(0).itemView;
        runUntil(() -> "25%".contentEquals(((TextView) row.findViewById(R.id.percentage)).getText()));
        assertEquals("running.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(request(running).getDestination().toString(), ((TextView) row.findViewById(R.id.path)).getText().toString());
        assertEquals("1.00 MB / 4.00 MB", ((TextView) row.findViewById(R.id.megabyte)).getText().toString());
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
        // Finishing it ends the row's poll.
        request(running).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        runUntil(() -> XvideoMainActivity.downloadid.isEmpty());
    }

    /** Runs the main looper's posts one at a time until the condition holds (see queue()). */
    static void runUntil(BooleanSupplier condition) {
        // A ten-second wall-clock limit, so a condition that never comes true fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // One post is run at a time, because idling the looper would not return while a row
            // keeps posting updates.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
