package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives text shared from other apps, keeps it in url and opens the main screen, whose
 * sharedURLTransfer hands the link to the matching downloader.
 */
public class XvideosharedFile extends Activity {
    static String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        startActivity(new Intent(this, XvideoMainActivity.class));
        finish();
    }
}
