/*
 * Lists items fetched from an Instagram endpoint, titled with the stored "uname". onCreate loads a
 * banner ad per R.string.ads, shows a non-cancelable progress dialog and prepares a vertical
 * RecyclerView. It then starts userlistData, which calls Xvideoinstagram.getUserList on a
 * background thread. Back on the main thread the task dismisses the dialog and, on true, binds
 * Xvideoinstagram.userList to an Xvideouserlista adapter. The task reaches the dialog and list
 * through static fields, so they must be set before loadUserList runs. The menu offers settings,
 * home, and logout, which clears the stored credentials and session.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.lang.ref.WeakReference;
import java.util.Random;

public class Xvideouserlist extends AppCompatActivity {

    /**
     * Static so the static nested task can reach it; each onCreate reassigns it, so it points at
     * the newest screen.
     */
    static RecyclerView mRecyclerView;
    /**
     * Shared with the task for the same reason; it is reassigned and shown on every onCreate.
     */
    static ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // An empty default means a screen with no saved username shows just "@".
            getSupportActionBar().setTitle("@" + XvideoMainActivity.sharedPref.getString("uname", ""));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }

        //Load Ad at run
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            //ADMob at run
            try {

                Random random = new Random();
                // nextInt(2) yields only 0 or 1, picking each ad path about half the time.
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
                            // The ad loads only when the converted width minus 70 is under 280;
                            // for example 320 gives 250 and loads, while 360 gives 290 and does
                            // not.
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
                // This fallback makes one plain AdLoader.load attempt after any failure in the
                // random branch.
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

        prgDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog blocks the screen until the task's onPostExecute dismisses
        // it on either result.
        prgDialog.setCancelable(false);
        prgDialog.setMessage("Loading ...");
        prgDialog.show();
        mRecyclerView = (RecyclerView) findViewById(R.id.userlist);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(Xvideouserlist.this);
        mRecyclerView.setLayoutManager(llm);
        loadUserList();
    }

    void loadUserList() {
        // A new task runs on each call. The WeakReference lets the task hold the activity without
        // keeping it from being collected.
        new userlistData(new WeakReference<Activity>(this)).execute();
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_instastory, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // This screen finishes before the settings screen opens, so back does not return here.
            finish();
            Intent intent = new Intent(this, XvideoIntroActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_logout) {
            // Blanks six stored keys, including the password and cookies, and the in-memory IDs
            // before showing the login page. apply writes the preferences in the background.
            SharedPreferences.Editor mEditor = XvideoMainActivity.sharedPref.edit();
            mEditor.putString("user_id", "").putString("sessionID", "")
                    .putString("cookies", "")
                    .putString("csrf", "")
                    .putString("uname", "")
                    .putString("passwd", "")
                    .apply();
            Xvideoinstagram.setUserID("");
            Xvideoinstagram.setSessionID("");
            Intent intent = new Intent(this, XvideoLoginPage.class);
            startActivity(intent);
            finish();

        } else if (id == android.R.id.home) {

            // Hide the keyboard if a view has focus
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Flag 0 hides the keyboard with no extra conditions.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The String parameters are not used; doInBackground calls a fixed URL.
     */
    public static class userlistData extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;

        userlistData(WeakReference<Activity> con) {
            this.mWeakContext = con;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A true result dismisses the dialog and binds the list; false only dismisses the
            // dialog, leaving the list empty.
            if (result) {
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }
                // Reads Xvideoinstagram.userList only after the background call has returned, so
                // the adapter sees whatever that call left there.
                RecyclerView.Adapter<Xvideouserlista.ViewHolder> mAdapter = new Xvideouserlista(mWeakContext.get(), Xvideoinstagram.userList);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            } else {
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("fail");
                    prgDialog.dismiss();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            // Runs off the main thread; the returned boolean picks the branch in onPostExecute.
            return Xvideoinstagram.getUserList("https://i.instagram.com/api/v1/feed/reels_tray/");
        }
    }

}
