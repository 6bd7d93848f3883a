/*
 * Shows an animated GIF in a GifImageView, with a banner ad area chosen by the "ads" string
 * resource. The GIF comes from a "gif" extra holding a path or file URI, or from an ACTION_VIEW
 * intent with an image MIME type. In both cases the action-bar title is the file name cut before
 * ".gif". For the extra, API 24 and above wraps the file in a FileProvider content URI, and older
 * versions use a file URI. Failures with the extra show a retry toast, and failures with the view
 * intent are ignored.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class Xvideogifanimate extends AppCompatActivity {
    /**
     * Kept as the title when neither source yields a name.
     */
    String title = "playing ...";
    GifImageView gifView;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifanimatedxml);
        LinearLayout layout = findViewById(R.id.unitads);
        // "1" uses AdLoader, "2" a StartApp banner and "3" a Facebook 320x50 banner; any other
        // value shows no ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            AdLoader.load(Xvideogifanimate.this, layout);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(Xvideogifanimate.this, StartAppIds.appId, true);
                Banner startAppBanner = new Banner(Xvideogifanimate.this);
                layout.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout adContainer = findViewById(R.id.unitads);
                AdView adView = new AdView(Xvideogifanimate.this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        try {
            if (getIntent().hasExtra("gif")){
                // Example: "/sdcard/a/cat.gif" gives "cat.gif" after the last "/", and splitting
                // on "\\.gif" leaves "cat". A name without ".gif" is kept whole.
                this.title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1).split("\\.gif")[0];
            }
        }catch (Exception e){
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }


        try {


            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Only view intents whose type starts with "image/" load here.
            if (Intent.ACTION_VIEW.equals(action) && type != null)
                if (type.startsWith("image/")) {

                    try {
                        // A failure to get the title is ignored so the image still loads.
                        this.title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1).split("\\.gif")[0];
                    }catch (Exception e){}

                    this.gifView = (GifImageView) findViewById(R.id.gif);
                    this.gifView.setImageURI(intent.getData());
                }


        } catch (Exception e) {

        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is set only after both sources have had a chance to change it.
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        try {
            if (getIntent().hasExtra("gif")) {
                Uri fileUri;
                // From API 24 a content URI is used. Its authority is the package name plus
                // ".provider", and getUriForFile throws if no provider with that authority is set
                // up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                } else {
                    fileUri = Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                }

                // If the view intent already set an image, this replaces it with the extra's file.
                this.gifView = (GifImageView) findViewById(R.id.gif);
                this.gifView.setImageURI(fileUri);
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }


    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
