/*
 * Shows the download queue in a RecyclerView, filled by XvideoqueueAdapter from
 * XvideoMainActivity.downloadid, in a full-screen window with a banner chosen by the ads string
 * resource. All setup happens in onCreate; the only other handling is the up arrow, which finishes
 * the activity.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class Xvideoqueue extends AppCompatActivity {
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The full-screen flag is set before setContentView, and any exception from it is
            // swallowed so the layout still loads.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            e.getStackTrace();
        }
        setContentView(R.layout.recycler_queue);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The lowercased ads string picks the banner: "1" uses AdLoader, "2" a StartApp banner,
        // "3" a com.facebook.ads AdView, and any other value adds none.
        if ((getResources().getString(R.string.ads)).toLowerCase().equals("1")  ) {

            try {

                // nextInt(2) gives 0 or 1; case 0 always calls AdLoader.load.
                switch ((new Random()).nextInt(2)) {

                    case 0:
                        AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));

                        break;

                    case 1:
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;
                        if ((getResources().getString(R.string.admobNative)).toLowerCase().equals("on")) {
                            float dpWidth = AppHelper.toDp(width, this) - 70.0F;

                            // With admobNative "on", AdLoader.load runs only when the
                            // AppHelper.toDp width less 70 is below 280; e.g. 400 gives 330 and
                            // nothing loads.
                            if (!(dpWidth >= 280)) {
                                AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                            }
                        } else {
                            AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                        }
                        break;

                }

            } catch (Exception e) {
                // Any exception above falls back to one more AdLoader.load; a second failure is
                // swallowed.
                try {
                    AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }

        } else if ((getResources().getString(R.string.ads)).toLowerCase().equals("2")) {

            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout unitads = (LinearLayout) findViewById(R.id.unitads);

                Banner banner = new Banner(Xvideoqueue.this);

                unitads.addView(banner);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }  else if ((getResources().getString(R.string.ads)).toLowerCase().equals("3")) {
            try {
                LinearLayout unitads = (LinearLayout)findViewById(R.id.unitads);
                AdView mAdView = new AdView(Xvideoqueue.this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                unitads.addView(mAdView);
                mAdView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_queue);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip measuring itself again on updates.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is built from the static XvideoMainActivity.downloadid list.
        mAdapter = new XvideoqueueAdapter(this, XvideoMainActivity.downloadid);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
