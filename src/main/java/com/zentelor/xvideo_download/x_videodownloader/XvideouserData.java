/*
 * Shows a three-column grid of media items held in Xvideoinstagram.userResults and lets the user
 * download all of them at once. onCreate first fills the ad container according to the
 * R.string.ads setting. It then advances or resets the interstitial counter shared through
 * XvideoMainActivity's static fields, and binds the list to the grid through loadUserData. The
 * "download all" handler builds one storage-permission request per item. Each request's callback
 * builds a target path with mBaseFolderPath, starts a download and records its id in
 * XvideoMainActivity.downloadid.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.DownloadHelper;
import util.FileHelper;
import util.PermissionRequester;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class XvideouserData extends AppCompatActivity {

    /**
     * Request code handed to PermissionRequester; the adapter XvideouserDataa also uses this same
     * value for its single-item downloads.
     */
    static int CODE_REQUEST_PERMISSION_STORAGE = 1213;
    /**
     * Static and reassigned on every onCreate; loadUserData sets its adapter, so it must only be
     * called after this field is assigned from the layout.
     */
    static RecyclerView mRecyclerView;
    LinearLayout downloadall;
    /**
     * Assigned the same list object as Xvideoinstagram.userResults, not a copy, so both names see
     * the same items.
     */
    ArrayList<Xvideoinstagram.usermapdata> userdataarr;
    PermissionRequester mPermission;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdata);

        //Load Ad at run
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            //ADMob at run
            try {
                Random random = new Random();
                // nextInt(2) yields only 0 or 1, so each branch is picked about half the time.
                int m = random.nextInt(2);
                switch (m) {
                    case 0:
                        LinearLayout adContainer = findViewById(R.id.unitads);
                        AdLoader.load(this, adContainer);
                        break;
                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int widthPixels = metrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            float dpWidth = AppHelper.toDp(widthPixels, this);
                            // The ad loads only when the width from AppHelper.toDp, minus 70, is
                            // under 280, i.e. below 350; for example 360 gives 290 and loads
                            // nothing, while 320 gives 250 and loads the ad.
                            if (!(dpWidth - 70 >= 280)) {
                                LinearLayout adContainer2 = findViewById(R.id.unitads);
                                AdLoader.load(this, adContainer2);
                            }
                        } else {
                            LinearLayout adContainer2 = findViewById(R.id.unitads);
                            AdLoader.load(this, adContainer2);
                        }
                        break;
                }
            } catch (Exception e) {
                // If anything in the random branch throws, this makes one plain AdLoader.load
                // attempt; a second failure is swallowed.
                try {
                    LinearLayout adContainer3 = findViewById(R.id.unitads);
                    AdLoader.load(this, adContainer3);
                } catch (Exception wq) {
                    wq.getStackTrace();
                }

            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            //Start APP at run
            try {
                // The StartApp SDK is initialised before the banner is created.
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout adContainer3 = findViewById(R.id.unitads);
                adContainer3.addView(new Banner(this));
            } catch (Exception e) {
                e.getStackTrace();
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            //Facebook Ads at run
            try {
                LinearLayout adContainer3 = findViewById(R.id.unitads);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, FacebookAdIds.bannerId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer3.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        //Load Inter Ad
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // The counter is shared with other screens through XvideoMainActivity. Each visit
            // below the threshold adds one; at the threshold a loaded ad is shown and the count
            // restarts at 0, otherwise a load is requested and the count stays, so the next visit
            // tries again. With adsInterDisplay 3, visits one to three raise the count from 0 to 3
            // and the fourth shows the ad.
            if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
                if (XvideoMainActivity.mInterstitialAd.isLoaded()) {
                    XvideoMainActivity.counter = 0;
                    XvideoMainActivity.mInterstitialAd.show();
                } else {
                    XvideoMainActivity.requestNewInterstitial();
                }
            } else {
                XvideoMainActivity.counter++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
                if (XvideoMainActivity.startAppAd.isReady()) {
                    XvideoMainActivity.counter = 0;
                    XvideoMainActivity.startAppAd.showAd();
                } else {
                    XvideoMainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                XvideoMainActivity.counter++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
                if (XvideoMainActivity.interstitialAdFB.isAdLoaded()) {
                    XvideoMainActivity.counter = 0;
                    XvideoMainActivity.interstitialAdFB.show();
                } else {
                    XvideoMainActivity.interstitialAdFB.loadAd();
                }
            } else {
                XvideoMainActivity.counter++;
            }
        }


        userdataarr = Xvideoinstagram.userResults;
        // The title uses the first item's username, or a bare "@" when the list is empty.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //noinspection ConstantConditions
            if (userdataarr.size() > 0)
                getSupportActionBar().setTitle("@" + userdataarr.get(0).getUsername());
            else
                getSupportActionBar().setTitle("@");
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        downloadall = (LinearLayout) findViewById(R.id.downloadall);
        mRecyclerView = (RecyclerView) findViewById(R.id.userdata);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(XvideouserData.this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // An empty list gets a dialog instead of an adapter, so the grid stays blank.
        if (userdataarr.size() > 0) {
            this.loadUserData(this, userdataarr);
        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage("Please Try Other Users.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        downloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item gets its own PermissionRequester and callback. The field keeps only
                // the last requester built in the loop.
                if (userdataarr.size() > 0) {
                    for (Xvideoinstagram.usermapdata u : userdataarr) {
                        String addr = "";
                        // Video items download their video URL; all others download their picture
                        // URL.
                        if (u.getIsVideo())
                            addr = u.getVideo();
                        else
                            addr = u.getPicture();
                        // The anonymous Runnable can only capture an effectively final variable,
                        // and addr is reassigned above, so a final copy is taken.
                        final String finalAddr = addr;
                        Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                // The path is the base folder, a separator, the AppHelper prefix
                                // and the file name taken from the URL. mBaseFolderPath runs
                                // inside the callback, so the folder is only created when a
                                // download actually starts.
                                String fileName = mBaseFolderPath() + File.separator + AppHelper.generatePrefix() + FileHelper.getFileName(finalAddr);
                                Long downId = DownloadHelper.startDownload(XvideouserData.this, finalAddr, fileName, true);
                                // The id goes into the list shared through XvideoMainActivity, so
                                // downloads started here are tracked alongside other screens.
                                XvideoMainActivity.downloadid.add(downId);
                                Toast.makeText(XvideouserData.this, "Download started ...", Toast.LENGTH_LONG).show();
                            }
                        };
                        mPermission = new PermissionRequester(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                callback,
                                CODE_REQUEST_PERMISSION_STORAGE
                        );

                        mPermission.request(XvideouserData.this);

                    }

                }

            }
        });

    }

    /**
     * Wraps the items in an XvideouserDataa adapter and attaches it to the static grid. The
     * adapter holds the list passed in, here the same object as Xvideoinstagram.userResults.
     */
    void loadUserData(Activity context, ArrayList<Xvideoinstagram.usermapdata> items) {
        RecyclerView.Adapter<XvideouserDataa.ViewHolder> mAdapter = new XvideouserDataa(context, items);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * "DEFAULT" marks that no folder is saved yet. A saved path is read again and created if
     * missing; otherwise the folder name under external storage is created and saved, so later
     * calls take the first branch. mkdir creates only the last level, and the path is returned
     * even if creation fails.
     */
    String mBaseFolderPath() {
        String path = "";
        String dir = XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),
                "DEFAULT");
        if (!dir.equals("DEFAULT")) {
            path = XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),
                    "DEFAULT");
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername));
            if (!file.exists()) {
                file.mkdir();
            }
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);

            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }

        return path;
    }
}
