/*
 * Tests the story downloader against InstagramServer on port 443, which is loaded from a JSON
 * file. In that file, account "me" follows users 2 and 3, verified "bob" has one picture story and
 * one video story, and "eve" has no stories. Static helpers for opening activities, taking started
 * intents, clicking list rows and reading dialogs are shared with InstagramRepostTest. The first
 * test goes from a failed and a successful login through the user list, the story grid, the
 * downloads and recycled rows, to logout. The second test counts AsyncTasks through countTasks, so
 * that only() can tell that the gate started exactly one screen. It then checks stored sessions, a
 * server restart and answers that arrive after the user left a screen.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import instagram.InstagramServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Instagram stories against the stand-in server on 127.0.0.1:443, and the login rules. */
@RunWith(RobolectricTestRunner.class)
public class InstagramStoryTest {
    /**
     * Prefix of every story media URL; the tests compare request URIs and intent extras against
     * it.
     */
    private static final String I = "https://i.instagram.com/media/";
    /**
     * Bob's second story has both "image" and "video", and the grid treats it as a video. Eve has
     * no "stories" key and no "is_verified". The following list [2, 3] gives the user list its two
     * rows.
     */
    static final String DATA = "{\"accounts\": [{\"pk\": 1, \"username\": \"me\", \"password\": \"secret\", \"following\": [2, 3]}],"
            + " \"users\": [{\"pk\": 2, \"username\": \"bob\", \"full_name\": \"Bob\", \"is_verified\": true, \"stories\": ["
            + "{\"image\": \"" + I + "a.jpg\"}, {\"image\": \"" + I + "b.jpg\", \"video\": \"" + I + "b.mp4\"}]},"
            + " {\"pk\": 3, \"username\": \"eve\", \"full_name\": \"Eve\"}]}";

    /**
     * Each call writes DATA to a new temp file and starts a new server, so the restart in
     * storedSessionChecks keeps the users but none of the sessions. The server uses TestWeb's
     * keystore and password.
     */
    static HttpsServer server() throws Exception {
        Path data = Files.createTempFile("instagram", ".json");
        Files.write(data, DATA.getBytes(StandardCharsets.UTF_8));
        return InstagramServer.start(443, data, TestWeb.keystore().toPath(), TestWeb.PASSWORD, null);
    }

    /** Starts the activity of the intent as Android does: one that finishes in onCreate goes no further. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("nothing started", intent);
        // Fails early when the intent targets a different activity than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
        // Without this check, an activity that called finish() in onCreate would still be started
        // and resumed, which Android does not do.
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        return c.get();
    }

    static Intent next(Activity a) {
        // peek leaves the intent queued so the condition can be polled; the get below consumes it,
        // so a later call sees the next start.
        TestWeb.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // Scrolling only requests a layout; idling the main looper runs it, so the view holder for
        // the position exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    static XvideoMainActivity main() {
        // setup() takes the activity through create, start, resume and visible. The static
        // sharedPref and downloadid that the tests read are available after this.
        return Robolectric.buildActivity(XvideoMainActivity.class, new Intent()).setup().get();
    }

    /** Main screen card 3 ("Instagram Story Downloader") to the gate. */
    static Xvideogetaway gate(XvideoMainActivity main) {
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        // Adapter position 3 is the fourth card.
        click(cards, 3, R.id.card_view);
        return open(shadowOf(main).getNextStartedActivity(), Xvideogetaway.class);
    }

    static void signIn(XvideoLoginPage login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one was dismissed, so a dismissed
        // message is not mistaken for a new one.
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void storyFromLoginToDownload() throws Exception {
        // The server is started before any screen and stopped in finally, so port 443 is released
        // even when an assertion fails.
        HttpsServer server = server();
        try {
            XvideoMainActivity main = main();
            Xvideogetaway gate = gate(main);
            // On a first run the gate opens the intro. Skipping it starts the gate again, and that
            // gate starts the login page.
            XvideoIntroActivity intro = open(shadowOf(gate).getNextStartedActivity(), XvideoIntroActivity.class);
            intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
            XvideoLoginPage login = open(shadowOf(open(next(intro), Xvideogetaway.class)).getNextStartedActivity(), XvideoLoginPage.class);

            signIn(login, "me", "wrong");
            TestWeb.await(() -> "Please check your username & password.".equals(dialogText()));
            // A refused login stores no session.
            assertEquals("", XvideoMainActivity.sharedPref.getString("sessionID", ""));
            // Dismissed so that later dialogText calls do not see this message.
            ShadowDialog.getLatestDialog().dismiss();

            signIn(login, "me", "secret");
            Xvideouserlist list = open(next(login), Xvideouserlist.class);
            // The stored user id is the account's pk, 1.
            assertEquals("1", XvideoMainActivity.sharedPref.getString("user_id", ""));
            assertEquals("@me", list.getSupportActionBar().getTitle());
            RecyclerView users = (RecyclerView) list.findViewById(R.id.userlist);
            TestWeb.await(() -> users.getAdapter() != null);
            // The adapter is set after the fetch; idling lays out its rows so the view holders
            // below exist.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, users.getAdapter().getItemCount());
            // Row 0 is bob, pk 2, the first entry in the following list.
            TextView name = (TextView) users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.uname);
            assertEquals("bob", name.getText().toString());

            click(users, 0, R.id.card_view);
            XvideouserData data = open(next(list), XvideouserData.class);
            RecyclerView grid = (RecyclerView) data.findViewById(R.id.userdata);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, grid.getAdapter().getItemCount());
            assertEquals("@bob", data.getSupportActionBar().getTitle());
            // Cell 1 is the video story; it starts a player intent carrying the mp4 URL in "vid",
            // which is read without being opened.
            click(grid, 1, R.id.framelayout);
            Intent video = shadowOf(data).getNextStartedActivity();
            assertEquals(I + "b.mp4", video.getStringExtra("vid"));
            // Cell 0 is the picture story; it opens the image viewer instead.
            click(grid, 0, R.id.framelayout);
            Xvideodimageview viewer = open(shadowOf(data).getNextStartedActivity(), Xvideodimageview.class);
            viewer.findViewById(R.id.download).performClick();
            long id = XvideoMainActivity.downloadid.get(XvideoMainActivity.downloadid.size() - 1);
            DownloadManager dm = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            assertEquals(I + "a.jpg", shadowOf(request).getUri().toString());
            // The saved file is named by the last segment of the URL, "a.jpg".
            assertTrue(shadowOf(request).getDestination().getPath().endsWith("a.jpg"));
            // the grid's own button saves a video story's video
            shadowOf(data.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            click(grid, 1, R.id.download);
            id = XvideoMainActivity.downloadid.get(XvideoMainActivity.downloadid.size() - 1);
            assertEquals(I + "b.mp4", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

            // recycled rows: the video cell bound to the picture story loses its play icon, the
            // verified user's row bound to the unverified one its badge
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
            assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.iconplayer).getVisibility());
            // Rebinding a holder at another position checks that binding resets the icon, not only
            // sets it.
            grid.getAdapter().bindViewHolder(cell, 0);
            assertEquals(View.GONE, cell.itemView.findViewById(R.id.iconplayer).getVisibility());
            RecyclerView.ViewHolder row = users.findViewHolderForAdapterPosition(0);
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.verfiy).getVisibility());
            // Row 1 is eve, who has no "is_verified", so the badge must be hidden again.
            users.getAdapter().bindViewHolder(row, 1);
            assertEquals(View.GONE, row.itemView.findViewById(R.id.verfiy).getVisibility());

            shadowOf(list).clickMenuItem(R.id.action_logout);
            // Logout starts the login page, clears the session and finishes the list.
            open(shadowOf(list).getNextStartedActivity(), XvideoLoginPage.class);
            assertEquals("", XvideoMainActivity.sharedPref.getString("sessionID", "x"));
            assertTrue(list.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Number of AsyncTasks queued or running on the counted executor; read by only() and by the
     * waits in storedSessionChecks.
     */
    private static final AtomicInteger busy = new AtomicInteger();

    /** AsyncTasks still run one at a time on a background thread, but counted, so a test can tell when all are done. */
    static void countTasks() {
        // One worker thread keeps tasks in submission order.
        ExecutorService one = Executors.newSingleThreadExecutor(TestWeb::daemon);
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The count is raised before the task is queued, so it never reads zero while work is
            // waiting.
            busy.incrementAndGet();
            one.execute(() -> {
                try {
                    r.run();
                } finally {
                    // Lowered in finally, so a task that throws still counts as done.
                    busy.decrementAndGet();
                }
            });
        });
    }

    /** The screen the gate leads to once every task is done; fails when it starts two. */
    static Intent only(Activity gate) {
        Intent first = next(gate);
        // A zero count and an idle main looper mean no task is running and no posted result is
        // pending, so any second start would already be recorded.
        TestWeb.await(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        assertNull("a second screen started", shadowOf(gate).getNextStartedActivity());
        return first;
    }

    @Test
    public void storedSessionChecks() throws Exception {
        // Installed before any activity exists, so every AsyncTask in this test is counted.
        countTasks();
        HttpsServer server = server();
        try {
            XvideoMainActivity main = main();
            // Seeding "intro" as true skips the intro. The seeded session "unknown" was never
            // issued by this server.
            XvideoMainActivity.sharedPref.edit().putBoolean("intro", true).putString("user_id", "1")
                    .putString("sessionID", "unknown").putString("uname", "me").putString("passwd", "secret").apply();
            // a session the server does not know, and no CSRF token of this server: back to the login, credentials dropped
            XvideoLoginPage login = open(only(gate(main)), XvideoLoginPage.class);
            assertEquals("", XvideoMainActivity.sharedPref.getString("passwd", "x"));

            signIn(login, "me", "secret");
            Xvideouserlist list = open(next(login), Xvideouserlist.class);
            RecyclerView users = (RecyclerView) list.findViewById(R.id.userlist);
            TestWeb.await(() -> users.getAdapter() != null);
            // Row 1 is eve, whose story is empty, so a dialog appears and no screen starts.
            click(users, 1, R.id.card_view);
            TestWeb.await(() -> "This user has empty story.".equals(dialogText()));
            assertNull(shadowOf(list).getNextStartedActivity());
            // the answer that comes after the user left the list shows nothing on it
            ShadowDialog.getLatestDialog().dismiss();
            click(users, 1, R.id.card_view);
            // Back is pressed right after the click, before the story answer arrives.
            list.onBackPressed();
            TestWeb.await(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
            assertNotEquals("This user has empty story.", dialogText());

            // the stored session is still good: straight to the list
            String session = XvideoMainActivity.sharedPref.getString("sessionID", "");
            open(only(gate(main)), Xvideouserlist.class);
            // an unknown session with good stored credentials: a new login, then the list
            XvideoMainActivity.sharedPref.edit().putString("sessionID", "unknown").apply();
            open(only(gate(main)), Xvideouserlist.class);
            // Good stored credentials lead to a fresh session, different from both the old one and
            // "unknown".
            assertNotEquals(session, XvideoMainActivity.sharedPref.getString("sessionID", ""));
            assertNotEquals("unknown", XvideoMainActivity.sharedPref.getString("sessionID", ""));

            // the server restarts: every session and token it gave is gone
            server.stop(0);
            // The new server has the same users but no sessions, so the stored session and
            // credentials fail.
            server = server();
            XvideoLoginPage left = open(only(gate(main)), XvideoLoginPage.class);
            // Being sent back to the login also drops the stored user name.
            assertEquals("", XvideoMainActivity.sharedPref.getString("uname", "x"));
            // a login refused after the user left the page shows nothing on it
            signIn(left, "me", "wrong");
            // The page is left before the refusal arrives; once all tasks finish, no error dialog
            // may be showing.
            left.onBackPressed();
            TestWeb.await(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
            assertNotEquals("Please check your username & password.", dialogText());
        } finally {
            // The server is stopped in finally; after the restart this is the second server, not
            // the first.
            server.stop(0);
        }
    }
}
