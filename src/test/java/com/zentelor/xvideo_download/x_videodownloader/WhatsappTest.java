/*
 * Robolectric tests for the WhatsApp status screen. Each test seeds files under external storage's
 * WhatsApp/Media/.Statuses, opens Xvideowhatsappapi as a tap on the main screen's second card
 * would, then checks what its list shows and what a save does. The write permission is either
 * granted through the shadow application before the screen opens or answered later with
 * DownloadsTest.answer, so both the granted and the denied paths run. A save runs off the UI
 * thread, so the tests wait with TestWeb.await until the progress dialog closes before checking
 * files and toasts.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5 (WhatsApp statuses: list and save) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class WhatsappTest {
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");

    /**
     * The content names the file, so a saved copy can be compared byte for byte with its source;
     * mkdirs lets repeated calls share the folder.
     */
    void status(String name) throws Exception {
        statuses.mkdirs();
        Files.write(new File(statuses, name).toPath(), ("status " + name).getBytes());
    }

    /** The main screen, then its second card ("Whatsapp Downloader"), as a person taps it. */
    Xvideowhatsappapi open() {
        // setup drives the activity through create, start and resume, so the card list exists
        // before a card is clicked.
        XvideoMainActivity main = Robolectric.buildActivity(XvideoMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The intent started by the click is reused to build the screen, so any extras it carries
        // reach it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Xvideowhatsappapi.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Xvideowhatsappapi.class, next).setup().get();
    }

    static RecyclerView list(Xvideowhatsappapi w) {
        RecyclerView list = (RecyclerView) w.findViewById(R.id.my_recycler_view);
        DownloadsTest.layout(list);
        return list;
    }

    @Test
    public void listsStatusesAndSavesOneIntoTheAppFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        status("a.jpg");
        status("b.mp4");
        // The .nomedia file is written but the expected count stays 2, so hidden files must not be
        // listed.
        status(".nomedia");
        Xvideowhatsappapi w = open();
        RecyclerView list = list(w);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, w.findViewById(R.id.empty).getVisibility());

        // a recycled card that showed the video shows the picture without the play mark
        int video = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconplayer).getVisibility() == View.VISIBLE ? 0 : 1;
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(video);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.iconplayer).getVisibility());
        // Rebinding the holder that showed the video to the picture checks that the play mark is
        // reset, not kept from the earlier bind; the next bind restores the holder to its own
        // position.
        list.getAdapter().bindViewHolder(card, 1 - video);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.iconplayer).getVisibility());
        list.getAdapter().bindViewHolder(card, video);

        // Kept so that assertNotSame can show a save swaps in a new adapter.
        RecyclerView.Adapter before = list.getAdapter();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save).performClick();
        // the copy runs off the UI thread, under the progress dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestWeb.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        File folder = new File(Environment.getExternalStorageDirectory(), w.getString(R.string.foldername));
        String[] saved = folder.list();
        // Exactly one file is expected, and its name is looked up in statuses too, so the copy
        // must keep the source's name.
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File(statuses, saved[0]).toPath()), Files.readAllBytes(new File(folder, saved[0]).toPath()));
        assertEquals("Saved Successful.", ShadowToast.getTextOfLatestToast());
        assertNotSame("the list is reloaded after a save", before, list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void deniedPermissionListsNothingAGrantedOneLists() throws Exception {
        status("a.jpg");
        Xvideowhatsappapi w = open();
        // The permission was never granted, so the denied answer must show the request toast and
        // leave the list without an adapter.
        DownloadsTest.answer(w, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission is needed to continue. please allow it!", ShadowToast.getTextOfLatestToast());
        assertNull(list(w).getAdapter());

        // A fresh screen is opened, and the permission is granted before the answer, so the
        // granted path lists the one status.
        w = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        DownloadsTest.answer(w, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, list(w).getAdapter().getItemCount());
    }

    @Test
    public void noStatusesSaySoAndHiddenFilesAreNoStatuses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        Xvideowhatsappapi w = open();
        assertEquals(View.VISIBLE, w.findViewById(R.id.empty).getVisibility());
        assertEquals(0, list(w).getAdapter().getItemCount());

        // A hidden file and a subfolder alone must still count as no statuses.
        status(".nomedia");
        new File(statuses, "folder").mkdir();
        // Calling loadMedia directly reloads the list without reopening the screen.
        w.loadMedia();
        assertEquals(View.VISIBLE, w.findViewById(R.id.empty).getVisibility());
        assertEquals(0, list(w).getAdapter().getItemCount());

        status("c.mp4");
        w.loadMedia();
        assertEquals(View.GONE, w.findViewById(R.id.empty).getVisibility());
        assertEquals(1, list(w).getAdapter().getItemCount());
    }

    @Test
    public void aSaveThatCannotWriteSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        status("a.jpg");
        Xvideowhatsappapi w = open();
        File parentless = new File(Environment.getExternalStorageDirectory(), "no/such/folder");
        // pref_dir is expected to choose where a save writes; it points at folders that do not
        // exist, so the copy fails, the error toast shows, and those folders must not be created.
        XvideoMainActivity.sharedPref.edit().putString(w.getString(R.string.pref_dir), parentless.getPath()).commit();
        list(w).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save).performClick();
        TestWeb.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sorry we can't save file. try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(parentless.exists());
    }
}
