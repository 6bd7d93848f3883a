/*
 * Holds two string lists, one for images and one for videos, plus a text, with getters and
 * setters. The constructor and setters store the given list references, replacing the empty lists
 * the fields start with.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import java.util.ArrayList;

public class XvideoMediaObjects {
    private ArrayList<String> imagelist = new ArrayList<>();
    private ArrayList<String> videolist = new ArrayList<>();
    private String text;

    public XvideoMediaObjects(ArrayList<String> imagelist, ArrayList<String> videolist, String text) {
        this.imagelist = imagelist;
        this.videolist = videolist;
        this.text = text;
    }

    public ArrayList<String> getImagelist() {
        return imagelist;
    }

    public void setImagelist(ArrayList<String> imagelist) {
        this.imagelist = imagelist;
    }

    public ArrayList<String> getVideolist() {
        return videolist;
    }

    public void setVideolist(ArrayList<String> videolist) {
        this.videolist = videolist;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
