package com.zentelor.xvideo_download.x_videodownloader;

import android.graphics.drawable.Drawable;

/**
 * One card of the main screen: the id picks the screen XvideosubLayoutClass opens.
 */
class XvideosubLayoutMap {
    private int id;
    private Drawable icon;
    private String title;
    private int color;

    XvideosubLayoutMap(int id, Drawable icon, String title, int color) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.color = color;
    }

    int getId() {
        return id;
    }

    Drawable getIcon() {
        return icon;
    }

    String getTitle() {
        return title;
    }

    int getColor() {
        return color;
    }
}
