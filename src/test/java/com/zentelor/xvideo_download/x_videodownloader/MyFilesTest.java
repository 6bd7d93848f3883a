/*
 * Exercises the My files screen reached from the drawer. It checks which files the list shows and
 * in what order, search, the rename, delete and move actions in each row's popup menu, and the
 * folder button. Each test starts a main activity with storage permissions granted and takes the
 * download folder from pref_dir. It then writes small files with chosen modification times and
 * drives the screen through helpers that click views, choose popup and dialog items, and answer
 * the directoryPicker activity with its own result. titles() lays the list out tall enough that
 * every row is a child, and tests read what the screen shows from it.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.macao.directorypicker.directoryPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the My files screen (drawer item "myvideo") and the rules of its list, rename, delete and move. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {
    /**
     * Rebuilt for each test by start(), along with dir.
     */
    XvideoMainActivity main;
    File dir;

    @Before
    public void start() throws Exception {
        // Must run before the activity is built, so FileProvider resolves its roots against this
        // test's storage folder.
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(XvideoMainActivity.class, new Intent()).setup().get();
        // The folder the first launch stored under pref_dir; each test writes its files here.
        dir = new File(XvideoMainActivity.sharedPref.getString(main.getString(R.string.pref_dir), ""));
    }

    @Test
    public void listNewestFirstSearchRenameDelete() throws Exception {
        // Modification times 1000 to 4000 s fix the order newest first. notes.txt is the newest
        // but is not listed, and titles appear without extensions.
        file(dir, "old.mp4", 1000);
        file(dir, "clip.gif", 2000);
        file(dir, "new.jpg", 3000);
        file(dir, "notes.txt", 4000);
        Xvideorecyclerview a = openMyFiles(main);
        assertEquals(Arrays.asList("new", "clip", "old"), titles(a));
        // recycled rows: one that showed the video or the gif shows the picture without their marks
        RecyclerView list = rows(a, R.id.my_recycler_view);
        // Row 2 (the mp4) and row 1 (the gif) are rebound to position 0, the jpg, whose play and
        // gif marks must be hidden. Each holder is then rebound to its own row, so later checks
        // see the list as before.
        for (int row : new int[]{2, 1}) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(row);
            list.getAdapter().bindViewHolder(h, 0);
            assertEquals(View.GONE, h.itemView.findViewById(R.id.iconplayer).getVisibility());
            assertEquals(View.GONE, h.itemView.findViewById(R.id.iconplayergif).getVisibility());
            list.getAdapter().bindViewHolder(h, row);
        }
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iconplayer).getVisibility());

        // Search ignores case, so CL matches clip. An empty query brings all three rows back.
        search(a, "CL");
        assertEquals(Arrays.asList("clip"), titles(a));
        search(a, "");
        assertEquals(3, titles(a).size());

        // Row 2 is old.mp4; the new name is typed without the extension, and .mp4 is kept.
        menu(a, 2, R.id.menu_rename);
        rename(a, "renamed");
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertFalse(new File(dir, "old.mp4").exists());
        assertEquals("Renamed Successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("new", "clip", "renamed"), titles(a));

        // The file is gone right after the menu tap, with no confirmation step in between.
        menu(a, 0, R.id.menu_delete);
        assertFalse(new File(dir, "new.jpg").exists());
        assertEquals(Arrays.asList("clip", "renamed"), titles(a));
    }

    @Test
    public void folderButtonChangesTheFolder() throws Exception {
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        other.mkdir();
        file(other, "o.mp4", 1000);
        file(dir, "d.mp4", 1000);
        Xvideorecyclerview a = openMyFiles(main);
        assertEquals(Arrays.asList("d"), titles(a));

        // Picking a folder must store its absolute path under pref_dir, show it as the button
        // text, and relist from it.
        a.findViewById(R.id.btndir).performClick();
        pickFolder(a, "Other");
        assertEquals(other.getAbsolutePath(), XvideoMainActivity.sharedPref.getString(a.getString(R.string.pref_dir), ""));
        assertEquals(other.getAbsolutePath(), ((Button) a.findViewById(R.id.btndir)).getText().toString());
        assertEquals(Arrays.asList("o"), titles(a));
    }

    @Test
    public void moveToAnotherFolder() throws Exception {
        File other = new File(Environment.getExternalStorageDirectory(), "Other");
        other.mkdir();
        file(dir, "m.mp4", 1000);
        file(dir, "stay.mp4", 2000);
        Xvideorecyclerview a = openMyFiles(main);

        // Row 1 is m.mp4, the older file at 1000 s; stay.mp4 is row 0.
        menu(a, 1, R.id.menu_movefile);
        pickFolder(a, "Other");
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(other, "m.mp4").exists());
        assertFalse(new File(dir, "m.mp4").exists());
        assertEquals(Arrays.asList("stay"), titles(a));
        // The media scanner is given both the old and the new path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(
                new File(dir, "m.mp4").getAbsolutePath(), new File(other, "m.mp4").getAbsolutePath())));
    }

    @Test
    public void renameRules() throws Exception {
        file(dir, "a.b.mp4", 1000);
        Xvideorecyclerview a = openMyFiles(main);

        menu(a, 0, R.id.menu_rename);
        // The dialog's text field is filled with the name before the last dot: a.b, not a.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
        assertEquals("a.b", find(dialog.getWindow().getDecorView(), EditText.class).getText().toString());
        // Keeping the same name is refused with a toast, and the file stays where it is.
        rename(a, "a.b");
        assertEquals("Sorry we aren't able to rename your file.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "a.b.mp4").exists());

        menu(a, 0, R.id.menu_rename);
        // A dot inside the new name is kept, so a.b.mp4 becomes c.d.mp4. The scanner is given both
        // paths.
        rename(a, "c.d");
        assertTrue(new File(dir, "c.d.mp4").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(
                new File(dir, "a.b.mp4").getAbsolutePath(), new File(dir, "c.d.mp4").getAbsolutePath())));
        assertEquals(Arrays.asList("c.d"), titles(a));
    }

    @Test
    public void searchThenDelete() throws Exception {
        file(dir, "Beach.mp4", 3000);
        file(dir, "beach2.jpg", 2000);
        file(dir, "city.mp4", 1000);
        Xvideorecyclerview a = openMyFiles(main);

        search(a, "BEACH");
        assertEquals(Arrays.asList("Beach", "beach2"), titles(a));
        // Row 0 of the filtered list is Beach.mp4, which is also the row deleted, while city
        // stays. Clearing the query then shows what is left.
        menu(a, 0, R.id.menu_delete);
        assertFalse(new File(dir, "Beach.mp4").exists());
        assertEquals(Arrays.asList("beach2"), titles(a));
        search(a, "");
        assertEquals(Arrays.asList("beach2", "city"), titles(a));
    }

    @Test
    public void moveRules() throws Exception {
        file(dir, "m.mp4", 1000);
        Xvideorecyclerview a = openMyFiles(main);

        // Back out of the picker: nothing moves.
        menu(a, 0, R.id.menu_movefile);
        // The picker is built from the Intent the screen started. After backing out, its result
        // code and Intent are handed back through receiveResult, as the system would.
        Intent request = shadowOf(a).getNextStartedActivity();
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, request).setup().get();
        picker.onBackPressed();
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Sorry we can't move file. try Other file!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "m.mp4").exists());

        // Choosing the folder the file is already in keeps it.
        menu(a, 0, R.id.menu_movefile);
        pickFolder(a, dir.getName());
        // The file still holds its 5 bytes, since file() writes the name m.mp4 as content.
        assertEquals(5, new File(dir, "m.mp4").length());
    }

    @Test
    public void longPressShowsTheMenuOnly() throws Exception {
        file(dir, "l.mp4", 1000);
        Xvideorecyclerview a = openMyFiles(main);
        View card = rows(a, R.id.my_recycler_view).getChildAt(0);
        // A down event, two seconds of looper time, then an up at the same point makes a long
        // press. Only the popup menu may appear; no activity is started.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(2));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(a.getMainLooper()).idle();
        assertNotNull(find(popup(a), ListView.class));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- helpers: the screen as a person uses it

    static Xvideorecyclerview openMyFiles(XvideoMainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.myvideo, 0);
        // The drawer item's action starts the screen, and its Intent is built into a fully set-up
        // Xvideorecyclerview.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Xvideorecyclerview.class, next).setup().get();
    }

    static void file(File folder, String name, long modifiedSeconds) throws Exception {
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is the name itself, so a file's length equals its name's length.
            out.write(name.getBytes());
        }
        // Times are given in seconds and stored in milliseconds, for example 1000 becomes 1000000.
        f.setLastModified(modifiedSeconds * 1000);
    }

    /** The list laid out tall enough to show every row. */
    static RecyclerView rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // At 320 by 4000 px every row of these tests is attached, so getChildAt(i) matches adapter
        // position i while nothing is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list;
    }

    static List<String> titles(Activity a) {
        RecyclerView list = rows(a, R.id.my_recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row's menu button, then the popup's item. */
    static void menu(Activity a, int row, int itemId) {
        // The row's menu button opens a popup whose ListView items are MenuItems. The item is
        // clicked by id, then the looper is idled so its action runs before the caller checks.
        rows(a, R.id.my_recycler_view).getChildAt(row).findViewById(R.id.menu).performClick();
        ListView items = find(popup(a), ListView.class);
        for (int p = 0; p < items.getAdapter().getCount(); p++) {
            if (((MenuItem) items.getAdapter().getItem(p)).getItemId() == itemId) {
                items.performItemClick(null, p, p);
            }
        }
        shadowOf(a.getMainLooper()).idle();
    }

    /** The newest window: the popup menu when one shows. */
    static View popup(Activity a) {
        // Robolectric's window manager lists added windows in order, so the last one is the most
        // recent: the popup after a menu tap.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(WindowManager.class))).getViews();
        return windows.get(windows.size() - 1);
    }

    /** Taps the search icon and types the query. */
    static void search(Activity a, String query) {
        SearchView box = find(a.getWindow().getDecorView(), SearchView.class);
        // The box appears only after the search action is tapped. Once shown, it is reused for
        // later queries.
        if (box == null || !box.isShown()) {
            a.findViewById(R.id.action_search).performClick();
            box = find(a.getWindow().getDecorView(), SearchView.class);
        }
        // No submit is sent, so the list has to filter on the text change alone.
        box.setQuery(query, false);
    }

    /** Types the new name into the rename dialog and taps "Change". */
    static void rename(Xvideorecyclerview a, String name) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        AlertDialog dialog = (AlertDialog) f.getDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    /** In the picker the screen started: go into the folder, choose it, and hand the result back. */
    static void pickFolder(Activity a, String folder) {
        Intent request = shadowOf(a).getNextStartedActivity();
        // The screen must have started the directory picker; the helper fails otherwise.
        assertEquals(directoryPicker.class.getName(), request.getComponent().getClassName());
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, request).setup().get();
        ListView folders = find(picker.getWindow().getDecorView(), ListView.class);
        for (int p = 0; p < folders.getAdapter().getCount(); p++) {
            // Picker items are folder names compared with equals. Clicking one enters it, then the
            // first Button in the picker's view tree chooses it.
            if (folder.equals(folders.getAdapter().getItem(p))) {
                folders.performItemClick(null, p, p);
            }
        }
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, and every test has its own external storage
     * folder: forget the previous test's roots.
     */
    static void forgetFileProviderRoots() throws Exception {
        // Private static field of the support FileProvider, reached by reflection and cleared in
        // place.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Depth-first walk of the view tree, checking the view itself first. Returns the first view of
     * the type, or null when there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
