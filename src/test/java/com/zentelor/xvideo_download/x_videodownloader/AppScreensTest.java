/*
 * Robolectric tests for the screens reached from the main screen: the cards, the toolbar options
 * menu and the navigation drawer, and also the settings reminder, the help page and incoming push
 * messages. Each click on the main screen is followed by opened(), which takes the next Intent the
 * main activity started, checks which class it targets, and builds that activity from the Intent.
 * Every destination therefore has to start up as well as be named correctly. Notifications are
 * checked through the shadow NotificationManager, by count, text, channel and tap target.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens the main screen opens: cards, menu and drawer; settings, help; push messages. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /** The screen that the last click on the main screen started, built from the Intent as Android would. */
    static Activity opened(XvideoMainActivity main, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the Intent from the recorded queue, so each click needs
        // one matching opened() call. Otherwise the next check would read a leftover Intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(expected.getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // setup drives create, start and resume, so a screen that throws while starting up fails
        // the test.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    static Menu drawer(XvideoMainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void cardsMenuAndDrawerOpenTheirScreens() {
        // The two arrays are parallel: entry i is the card at position i, and the toolbar item at
        // index i is expected to open the same class. For example, index 7 pairs the seventh card
        // with Xvideodailymotion and R.id.godailymotion.
        Class<?>[] sites = {Xvideofaceapi.class, Xvideowhatsappapi.class, Xvideoinstaapi.class, Xvideogetaway.class,
                Xvideoinstarepost_1.class, Xvideotweetapi.class, Xvideopinterest.class, Xvideodailymotion.class,
                Xvideotumblr.class, Xvideovimeo.class, Xvideovine.class, Xvideokeek.class};
        int[] menuIds = {R.id.gofacebook, R.id.gowhatsapp, R.id.goinstagram, R.id.goinstagrams, R.id.goinstagramr,
                R.id.gotwitter, R.id.gopinterest, R.id.godailymotion, R.id.gotumblr, R.id.govimeo, R.id.govine, R.id.gokeek};
        XvideoMainActivity main = MainScreenTest.launch();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        Menu options = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < sites.length; i++) {
            MainScreenTest.card(cards, i).findViewById(R.id.card_view).performClick();
            opened(main, (Class<? extends Activity>) sites[i]);
            // Visibility is asserted on its own, because performing the item below would not show
            // whether the user can see it.
            assertTrue(options.findItem(menuIds[i]).isVisible());
            options.performIdentifierAction(menuIds[i], 0);
            opened(main, (Class<? extends Activity>) sites[i]);
        }
        options.performIdentifierAction(R.id.gohelp, 0);
        opened(main, Xvideoguideapp.class);

        // Each pair is a drawer item id and the screen that item is expected to open.
        Object[][] screens = {{R.id.queue, Xvideoqueue.class}, {R.id.myvideo, Xvideorecyclerview.class},
                {R.id.settings, XvideoSettingsActivity.class}, {R.id.help, Xvideoguideapp.class}};
        for (Object[] s : screens) {
            drawer(main).performIdentifierAction((Integer) s[0], 0);
            opened(main, (Class<? extends Activity>) s[1]);
        }
        String pkg = main.getPackageName();
        // These three items open other apps, not app screens, so only the started Intent is
        // inspected and nothing is built from it.
        drawer(main).performIdentifierAction(R.id.rateus, 0);
        assertEquals("market://details?id=" + pkg, shadowOf(main).getNextStartedActivity().getDataString());
        drawer(main).performIdentifierAction(R.id.sharethisapp, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND Intent in EXTRA_INTENT; the shared text is expected
        // to include the app's package name.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(pkg));
        drawer(main).performIdentifierAction(R.id.feedback, 0);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void reminderSettingShowsNotificationAtNextStart() {
        XvideoMainActivity main = MainScreenTest.launch();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification at first, so the one checked later can only come from the reminder
        // setting.
        assertEquals(0, shadowOf(nm).size());
        drawer(main).performIdentifierAction(R.id.settings, 0);
        XvideoSettingsActivity settings = (XvideoSettingsActivity) opened(main, XvideoSettingsActivity.class);
        String key = main.getString(R.string.pref_notification);
        CheckBoxPreference reminder = (CheckBoxPreference) settings.findPreference(key);
        assertFalse(reminder.isChecked());
        ListView list = settings.getListView();
        // The preference is clicked through its list row, as a user would click it, so the
        // checkbox toggles and stores its own value.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == reminder) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        assertTrue(MainScreenTest.prefs().getBoolean(key, false));

        // A second launch reads the stored reminder and is expected to post the notification.
        MainScreenTest.launch();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Click here to start download video!", shadowOf(n).getContentText());
        // The notification's channel must exist, because from Android O onward a notification on a
        // missing channel is not shown.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void helpOpensFromTheMenu() {
        XvideoMainActivity main = MainScreenTest.launch();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.gohelp, 0);
        Xvideoguideapp help = (Xvideoguideapp) opened(main, Xvideoguideapp.class);
        assertEquals("Help", help.getSupportActionBar().getTitle());
        // The content root's first child is the help layout, and its first child is the text
        // checked below.
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) page.getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("Copy Link") && text.contains("paste") && text.contains("Download"));
        // Tapping Up on the help screen is expected to finish it.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void pushMessageBecomesNotification() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a data-only message (no body) shows nothing
        Robolectric.buildService(XvideoMyFirebaseMessagingService.class,
                new Intent(app, XvideoMyFirebaseMessagingService.class).putExtra("from", "/topics/news")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(nm).size());
        Intent push = new Intent(app, XvideoMyFirebaseMessagingService.class)
                .putExtra("from", "/topics/news").putExtra("body", "New downloaders are here");
        Robolectric.buildService(XvideoMyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New downloaders are here", shadowOf(n).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // The tap target is read from the Intent saved in the PendingIntent and must be the main
        // screen.
        assertEquals(XvideoMainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android refuses a PendingIntent without FLAG_IMMUTABLE/FLAG_MUTABLE from an app targeting 31+
        assertTrue(shadowOf(n.contentIntent).isImmutable());
    }
}
