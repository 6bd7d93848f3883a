package com.zentelor.xvideo_download.x_videodownloader;

import util.UrlUtils;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Twitter downloader: the flow of Xvideofaceapi (og:video, og:image and og:description, or without
 * og:video the page's quoted .mp4 links) for the typed, pasted or shared link.
 */
public class Xvideotweetapi extends Xvideofaceapi {
    {
        layout = R.layout.twitter;
        title = R.string.mn_twitter;
        color = R.color.tweet;
        menu = R.menu.twitter_menu;
        exampleLink = "https://twitter.com/XXXX/status/XXXX";
        appPackage = "com.twitter.android";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSharedUrl();
    }

    @Override
    public void onResume() {
        // a link shared while the screen already exists
        loadSharedUrl();
        super.onResume();
    }

    // The extra is removed so that onResume does not fetch the same link again.
    void loadSharedUrl() {
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            getIntent().removeExtra("sharedurl");
        }
    }
}
