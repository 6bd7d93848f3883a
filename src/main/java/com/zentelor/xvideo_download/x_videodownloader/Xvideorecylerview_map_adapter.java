/*
 * Holds one entry for the media list: a file path, a display title and a modification time. All
 * three are set at construction, and only the time can change afterwards.
 */
package com.zentelor.xvideo_download.x_videodownloader;

class Xvideorecylerview_map_adapter {
    private String filePath;
    private String title;
    /**
     * The adapter reads this as seconds and cuts values longer than ten digits to their first ten.
     */
    private Long lastModifed;

    Xvideorecylerview_map_adapter(String path, String title, Long lastModifed){
        this.filePath=path;
        this.title=title;
        this.lastModifed=lastModifed;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }




    public Long getLastModifed() {
        return lastModifed;
    }

    public void setLastModifed(Long lastModifed) {
        this.lastModifed = lastModifed;
    }
}
