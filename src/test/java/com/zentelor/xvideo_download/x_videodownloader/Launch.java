/*
 * Starts the main activity under Robolectric with the same Intent a home screen sends. It then
 * prints the app name, the title of every card in the main list and every top-level drawer item to
 * standard output. It asserts nothing, so its output is simply what the main screen holds after
 * setup.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches XvideoMainActivity as Android's launcher would and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zentelor.xvideo_download.x_videodownloader", XvideoMainActivity.class.getName());
        // setup() runs create, start, post-create, resume and visible in turn, so the card list
        // and the drawer exist before they are read.
        XvideoMainActivity main = Robolectric.buildActivity(XvideoMainActivity.class, launcher).setup().get();
        System.out.println(main.getString(R.string.app_name) + " - downloaders:");
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        RecyclerView.Adapter adapter = cards.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The RecyclerView may not have laid out its rows yet, so each card is made by the
            // adapter itself. A fresh holder is created in a throwaway FrameLayout with view type
            // 0 for every position, then bound to position i.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), 0);
            adapter.bindViewHolder(holder, i);
            System.out.println("  " + ((TextView) holder.itemView.findViewById(R.id.title)).getText());
        }
        System.out.println("Drawer:");
        // Only the menu's top-level items are counted by size(), so the contents of any submenu
        // are not printed.
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("  " + drawer.getItem(i).getTitle());
        }
    }
}
