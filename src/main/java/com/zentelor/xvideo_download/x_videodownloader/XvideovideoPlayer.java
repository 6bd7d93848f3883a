/*
 * Plays one video, whose location arrives as a string in the "vid" extra, in a VideoView with
 * standard media controls, above a banner ad chosen by a resource setting. onCreate sets up the
 * action bar, the ad and a cancellable "Buffering video..." dialog, then calls playVideo.
 * playVideo closes that dialog and starts playback once the player reports it is prepared. If
 * setting up playback throws, the screen finishes and hands the path to AppHelper.openMedia
 * instead.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import util.AppHelper;
import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class XvideovideoPlayer extends AppCompatActivity {
    private ProgressDialog progressDialog;
    /**
     * Stays empty unless the launching intent carries "vid"; an empty string is still passed to
     * Uri.parse.
     */
    private String videoPath = "";

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        LinearLayout adView = findViewById(R.id.unitads);

        // R.string.ads picks the banner network: "1", "2" (StartApp) or "3" (Facebook)
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            AdLoader.load(this, adView);

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            // Exceptions from SDK setup or banner creation are swallowed, so a failed ad leaves
            // the container empty while the video still plays.
            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                Banner banner = new Banner(this);
                adView.addView(banner);
            } catch (Exception e) {
                e.getStackTrace();
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                AdView adViewFacebook = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                adView.addView(adViewFacebook);
                // The view is added to the layout before loadAd, so the ad fills its place in the
                // container once it arrives.
                adViewFacebook.loadAd();
            } catch (Exception e) {e.getStackTrace();}
        }

        if (getIntent().hasExtra("vid")) {

            videoPath = getIntent().getStringExtra("vid");
        }

        videoView = this.findViewById(R.id.videoView);
        // This indeterminate dialog is closed in onPrepared, on a setup error, or in onDestroy,
        // whichever comes first.
        progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
        // Cancellable, so a back press hides the dialog while buffering goes on behind it.
        progressDialog.setCancelable(true);
        playVideo();
    }

    private void playVideo() {

        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoPath);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Playback waits for onPrepared, so start is called only once the player has the
            // stream ready.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    progressDialog.dismiss();

                    videoView.start();
                }
            });

        } catch (Exception e) {
            // Only setup errors reach this block; errors during preparation or playback are
            // reported through the player's own listeners.
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());

            // finish is requested first, then the same path goes to AppHelper.openMedia with this
            // activity as context, with any exception from it ignored.
            finish();

            try {
                AppHelper.openMedia(videoPath, this);
            } catch (Exception e1) {e1.getStackTrace();}
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the video was prepared closes its dialog with it.
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar Up button enabled in onCreate just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
