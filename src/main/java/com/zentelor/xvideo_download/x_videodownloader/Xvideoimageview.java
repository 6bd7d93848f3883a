/*
 * Shows one image from the "src" extra with Picasso. It adds a banner ad chosen by the "ads"
 * string resource and an up arrow that closes the screen. Without "src" it shows only a toast.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Xvideoimageview extends AppCompatActivity {
    ImageView imageView;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setHomeButtonEnabled(true);
        }
        LinearLayout layout = findViewById(R.id.unitads);
        // "1" uses AdLoader, "2" a StartApp banner and "3" a Facebook 320x50 banner. Any other
        // value leaves the ad area empty.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            AdLoader.load(Xvideoimageview.this, layout);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(Xvideoimageview.this, StartAppIds.appId, true);
                Banner startAppBanner = new Banner(Xvideoimageview.this);
                layout.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                AdView adView = new AdView(Xvideoimageview.this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                layout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        this.imageView = (ImageView) findViewById(R.id.imagetoshow);
        try {
            if (getIntent().hasExtra("src")) {
                // Picasso loads asynchronously; only errors thrown while the request is set up
                // reach the catch below, and they are ignored.
                Picasso.with(this).load(getIntent().getStringExtra("src")).into(this.imageView);
            } else {
                Toast.makeText(this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate closes the screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
