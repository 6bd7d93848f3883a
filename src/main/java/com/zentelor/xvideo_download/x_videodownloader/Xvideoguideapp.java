/*
 * Help screen with an up button that closes it.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Help screen: how to copy a link, paste it and download.
 */
public class Xvideoguideapp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Help");
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to the previous screen by finishing this one; other items go to the
                // default handling.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
