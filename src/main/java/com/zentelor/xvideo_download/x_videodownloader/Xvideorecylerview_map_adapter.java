package com.zentelor.xvideo_download.x_videodownloader;

class Xvideorecylerview_map_adapter {
    private String url;
    private String title;
    private Long lastModifed;

    Xvideorecylerview_map_adapter(String path, String t, Long type){
        this.url=path;
        this.title=t;
        this.lastModifed=type;
    }

    public String getFilePath() {
        return url;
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
