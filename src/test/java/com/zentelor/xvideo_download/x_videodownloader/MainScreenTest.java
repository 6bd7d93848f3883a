/*
 * Checks the main screen under Robolectric: the twelve downloader cards in order, the preferences
 * written on the first launch and kept on later ones, and how shared text is routed to a site's
 * screen. A shared link is followed end to end. XvideosharedFile receives the ACTION_SEND and
 * forwards it to the main screen, which starts the site screen. launch(), prefs() and share() let
 * tests drive that chain and read the app's private preferences file. Site pages come from
 * TestWeb, which tests fill with page bodies and whose request log they inspect.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its cards, the first launch, and links shared from other apps. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each call builds and fully sets up a new activity. Preferences persist between calls in one
     * test, which firstLaunchRunsOnce relies on.
     */
    static XvideoMainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), XvideoMainActivity.class);
        return Robolectric.buildActivity(XvideoMainActivity.class, launcher).setup().get();
    }

    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        // This is the same private file the app uses, named by R.string.pref_appname, so tests can
        // read and change what the activity stored.
        return c.getSharedPreferences(c.getString(R.string.pref_appname), Context.MODE_PRIVATE);
    }

    /** What the main screen starts when a shared text arrives: XvideosharedFile, as another app's share reaches it. */
    static Intent share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(RuntimeEnvironment.getApplication(), XvideosharedFile.class);
        Activity shared = Robolectric.buildActivity(XvideosharedFile.class, send).setup().get();
        // The share screen must hand the text to the main screen and finish itself; the two
        // assertions below fail otherwise.
        Intent toMain = shadowOf(shared).getNextStartedActivity();
        assertEquals(XvideoMainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(shared.isFinishing());
        // The forwarded Intent is replayed into a real main activity, and whatever that activity
        // starts next is returned. Null means no site screen was opened.
        XvideoMainActivity main = Robolectric.buildActivity(XvideoMainActivity.class, toMain).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void twelveCardsAndFirstLaunchPreferences() {
        XvideoMainActivity main = launch();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        List<String> titles = Arrays.asList("Facebook Downloader", "Whatsapp Downloader", "Instagram Downloader",
                "Instagram Story Downloader", "Instagram Repost", "Twitter Downloader", "Pinterest Downloader",
                "Dailymotion Downloader", "Tumblr Downloader", "Vimeo Downloader", "Vine Downloader", "Keek Downloader");
        // card() scrolls each row into view, because only laid-out rows have a view holder to read
        // the title from.
        assertEquals(12, cards.getAdapter().getItemCount());
        for (int i = 0; i < titles.size(); i++) {
            View card = card(cards, i);
            assertEquals(titles.get(i), ((TextView) card.findViewById(R.id.title)).getText().toString());
        }

        SharedPreferences p = prefs();
        // The expected folder is one named by R.string.foldername under external storage. It must
        // be stored under pref_dir and exist as a directory after launch.
        String folder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.foldername)).getPath();
        // Every default passed here is the opposite of the expected value, so a key the launch
        // never wrote fails instead of passing by its default.
        assertFalse(p.getBoolean("isFistTime", true));
        assertEquals(folder, p.getString(main.getString(R.string.pref_dir), null));
        assertTrue(new File(folder).isDirectory());
        assertFalse(p.getBoolean(main.getString(R.string.pref_notification), true));
        assertTrue(p.getBoolean(main.getString(R.string.pref_notificationdownloader), false));
        assertFalse(p.getBoolean(main.getString(R.string.pref_usernamesaved), true));
        assertFalse(p.getBoolean("intro", true));
        // These keys must exist and hold empty strings; the null default makes an absent key fail.
        for (String key : new String[]{"user_id", "sessionID", "cookies", "csrf", "uname", "passwd"}) {
            assertEquals(key, "", p.getString(key, null));
        }
        // The activity's static sharedPref must hold exactly the entries read from the file here.
        assertEquals(p.getAll(), XvideoMainActivity.sharedPref.getAll());
        // no reminder by default
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void sharedLinkReachesItsDownloader() throws Exception {
        // TestWeb is closed by try-with-resources when the test ends.
        try (TestWeb web = new TestWeb()) {
            // The status page serves only an og:image, which is all this test needs for the dialog
            // to open.
            web.page("/u/status/1", "<meta property=\"og:image\" content=\"https://twitter.com/p.jpg\">");
            Intent toSite = share("https://twitter.com/u/status/1");
            assertEquals(Xvideotweetapi.class.getName(), toSite.getComponent().getClassName());
            assertEquals("https://twitter.com/u/status/1", toSite.getStringExtra("sharedurl"));
            Xvideotweetapi site = Robolectric.buildActivity(Xvideotweetapi.class, toSite).setup().get();
            assertEquals("https://twitter.com/u/status/1", ((EditText) site.findViewById(R.id.webobo)).getText().toString());
            // await polls until the download dialog fragment, tagged fragment_info, has been
            // added.
            TestWeb.await(() -> site.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);
            assertTrue(web.requests.contains("GET twitter.com/u/status/1"));
            // The static url field of XvideosharedFile must be empty again once the link has been
            // handed on.
            assertEquals("", XvideosharedFile.url);
        }
    }

    /** sharedURLTransfer: each site family reaches its own screen; a text without a known site opens none. */
    @Test
    public void sharedTextRouting() {
        // Each row pairs a shared text with the screen it must open. The rows cover host variants
        // (mobile.twitter.com, pin.it, dai.ly, k.to), a Tumblr subdomain, and an upper-case VIMEO
        // host, so matching must ignore case.
        Object[][] routes = {
                {"https://mobile.twitter.com/a/status/2", Xvideotweetapi.class},
                {"https://www.instagram.com/p/abc/", Xvideoinstaapi.class},
                {"https://www.pinterest.com/pin/3/", Xvideopinterest.class},
                {"https://pin.it/x", Xvideopinterest.class},
                {"https://www.dailymotion.com/video/x1", Xvideodailymotion.class},
                {"https://dai.ly/x1", Xvideodailymotion.class},
                {"https://www.keek.com/keek/1", Xvideokeek.class},
                {"https://www.k.to/1", Xvideokeek.class},
                {"https://someone.tumblr.com/post/4", Xvideotumblr.class},
                {"https://VIMEO.com/5", Xvideovimeo.class},
                {"https://vine.co/v/6", Xvideovine.class},
        };
        XvideoMainActivity main = launch();
        for (Object[] r : routes) {
            main.sharedURLTransfer((String) r[0]);
            // getNextStartedActivity consumes the entry, so each round sees only the activity its
            // own call started. The Intent must also carry the text unchanged as sharedurl.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals((String) r[0], ((Class<?>) r[1]).getName(), started.getComponent().getClassName());
            assertEquals(r[0], started.getStringExtra("sharedurl"));
        }
        // a shared text with no link reaches the main screen only, and only once
        assertNull(share("just some words"));
        assertEquals("", XvideosharedFile.url);
    }

    /** The first launch's defaults are written once: a later start keeps what the user changed. */
    @Test
    public void firstLaunchRunsOnce() {
        XvideoMainActivity first = launch();
        String dir = first.getString(R.string.pref_dir);
        // commit() writes synchronously, so the next launch reads the changed values.
        prefs().edit().putString(dir, "/elsewhere").putString("uname", "someone")
                .putBoolean(first.getString(R.string.pref_notificationdownloader), false).commit();
        // This second launch must not write the first-launch defaults over the user's changes.
        launch();
        assertEquals("/elsewhere", prefs().getString(dir, null));
        assertEquals("someone", prefs().getString("uname", null));
        assertFalse(prefs().getBoolean(first.getString(R.string.pref_notificationdownloader), true));
    }

    /** The card view at position i, scrolled into view and laid out as on the screen. */
    static View card(RecyclerView cards, int i) {
        // scrollToPosition only requests a scroll. Idling the main looper runs the layout, so the
        // holder for row i exists before it is looked up.
        cards.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return cards.findViewHolderForAdapterPosition(i).itemView;
    }
}
