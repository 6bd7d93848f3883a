/*
 * Main screen of the downloader. On creation it starts the ad network chosen by the ads string
 * resource, does first-launch preference setup, wires the navigation drawer and fills a list with
 * one entry per service whose resource flag is "on". A link left in XvideosharedFile.url is taken
 * and cleared in both onCreate and onResume, then sharedURLTransfer sends it to the screen whose
 * host it matches. The options menu, the drawer and the list open the per-service and utility
 * screens by starting activities. The ad objects and the preferences live in static fields, so
 * requestNewInterstitial and onBackPressed depend on onCreate having set them for the current ads
 * mode.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class XvideoMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static and assigned in onCreate, so it stays null until this activity has been created at
     * least once.
     */
    static SharedPreferences sharedPref;
     /**
      * True between onStart and onStop of the latest instance; being static, it is shared by every
      * instance.
      */
     static boolean active = false;
    /**
     * Public and static, so the list is shared across the process and outlives any single activity
     * instance.
     */
    public static ArrayList<Long> downloadid = new ArrayList<Long>();
    static int counter=5;
    static int adsInterDisplay=5;
    //admob interstitial
    static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    //startappAd
    static StartAppAd startAppAd;
    //facebook intersticial
    static InterstitialAd interstitialAdFB;

    FirebaseAnalytics mFirebaseAnalytics;
    private  RecyclerView mRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //startapp
        StartAppSDK.init(this,getResources().getString(R.string.start_app_id), false);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.BLAZE)
                        .setLogo(R.mipmap.ic_launcher)
                        .setAppName(getResources().getString(R.string.app_name))
        );
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ads string picks one network: "1" loads an AdLoader banner, "2" a StartApp banner,
        // "3" a Facebook 320x50 banner, and any other value shows no banner. The same value later
        // picks the interstitial and the back-press handling.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try {
                //ads view
                Random rand = new Random();
                // nextInt(2) returns 0 or 1, so each path is taken about half the time; path 0
                // always loads the banner, while path 1 may skip it.
                switch (rand.nextInt(2)) {
                    case 0:
                        AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                        int deviceWidth = outMetrics.widthPixels;
                        // With admobNative "on", the banner loads only while the toDp width minus
                        // 70 stays below 280. For example, 360 gives 290 ≥ 280, so nothing loads;
                        // 320 gives 250 < 280, so the banner loads.
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // banner only on narrow screens
                            if (!(AppHelper.toDp(deviceWidth, this) - 70 >= 280)) {
                                AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                            }
                        } else
                            AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                        break;
                }
            }catch (Exception e){
                // Any exception on either path gets one more unconditional AdLoader.load; a second
                // failure is swallowed so the rest of the screen is still built.
                try{
                    AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                }catch (Exception e1){
                    e1.getStackTrace();
                }
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // Initialises the SDK again, now with the StartAppIds id and true as the third
                // argument, before the banner is added to the unitads container.
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                linearLayout.addView(startAppBanner);
            }catch (Exception e){
                e.getStackTrace();
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                // Add the ad view to your activity layout
                adContainer.addView(adView);
                // Request an ad
                adView.loadAd();
            }catch (Exception e){
                e.getStackTrace();
            }
        }
         mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Private preferences file named by pref_appname; every later read in this class goes
        // through this static field.
        sharedPref = this.getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        //first launch setup
        if(sharedPref.getBoolean("isFistTime", true)) {
            // Runs only while isFistTime is absent or true; the block ends by writing false, so it
            // runs once unless the app data is cleared.
            String folderName = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The folder is created and pref_dir is stored only on API 23 and up; on older
            // versions pref_dir is left unwritten here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String path = Environment.getExternalStorageDirectory() + File.separator + folderName;
                    File f = new File(path);
                    if (!f.exists()) {
                        // mkdir makes only the last directory of the path, directly under the
                        // external storage root.
                        new File(path).mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir),path);
                }catch (Exception e){
                    // An exception here skips only pref_dir; the flags below are still written.
                    e.getMessage();
                }
            }
            // Stores the initial values: pref_notification false, download notifications true, the
            // intro and saved-username flags false, and the account and session string keys
            // emptied.
            editor.putBoolean("isFistTime",false)
                    .putBoolean(getResources().getString(R.string.pref_notification), false)
                    .putBoolean(getResources().getString(R.string.pref_notificationdownloader), true)
                    .putString("user_id", "")
                    .putString("sessionID", "")
                    .putString("cookies", "")
                    .putString("csrf", "")
                    .putString("uname", "")
                    .putString("passwd", "")
                    .putBoolean("intro", false)
                    .putBoolean(getResources().getString(R.string.pref_usernamesaved),false);


            // apply writes to disk in the background, but the in-memory values change at once, so
            // the reads further down already see them.
            editor.apply();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar button to the drawer; syncState sets its icon to match the
        // drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //admob interstitial
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // Only mode 1 creates the AdMob interstitial; in other modes mInterstitialAd stays
            // null.
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AdLoader.interstitialUnitId);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loads the next ad as soon as one is dismissed, so an ad is ready for the
                    // next show.
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            //startapp
           startAppAd = new StartAppAd(this);
            // AUTOMATIC leaves the choice of ad format to the library.
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
        } else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
            interstitialAdFB = new InterstitialAd(getApplicationContext(), FacebookAdIds.interstitialPlacementId);
            interstitialAdFB.loadAd();
        }


        //local notification
        if (sharedPref.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            // Reached only when pref_notification holds true: first launch stores false, and the
            // default of true applies only while the key is missing.
            String msg = "Click here to start download video!";
            try {
                AppHelper.showNotification(getResources().getString(R.string.app_name), msg, R.mipmap.ic_launcher, this, XvideoMainActivity.class);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        //When shared data link
        try {
            // The link is copied and cleared before dispatch; onResume runs right after onCreate
            // and finds it empty, so the same screen is not opened twice.
            if(!XvideosharedFile.url.isEmpty()){
                String url = XvideosharedFile.url;
                XvideosharedFile.url = "";
                sharedURLTransfer(url);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        //dynamic icons
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Item changes do not change the RecyclerView's own size, so it can skip re-measuring
        // itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
       // Needs mRecyclerView and its layout manager set up first, because loadMedia attaches the
       // adapter to it.
       loadMedia();

    }
    void loadMedia() {
        ArrayList<XvideosubLayoutMap> subLayoutClasses = new ArrayList<>();
                        // Each service resource equal to "on", in any case, adds an entry with a
                        // fixed id from 0 to 11. The ids do not shift when earlier services are
                        // off: with only Twitter and Vimeo on, the list holds ids 5 and 9 at
                        // positions 0 and 1. The order of these checks sets the display order.
                        if (getResources().getString(R.string.service_facebook).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(0, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Facebook Downloader", ContextCompat.getColor(this, R.color.face)));
                        }
                        if (getResources().getString(R.string.service_whatsapp).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(1, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Whatsapp Downloader", ContextCompat.getColor(this, R.color.whatsapp)));
                        }
                        if (getResources().getString(R.string.service_instagram).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(2, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Instagram Downloader", ContextCompat.getColor(this, R.color.insta)));
                        }
                        if (getResources().getString(R.string.service_instagramstory).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(3, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Instagram Story Downloader", ContextCompat.getColor(this, R.color.insta)));
                        }

                        if (getResources().getString(R.string.service_instagramrepost).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(4, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Instagram Repost", ContextCompat.getColor(this, R.color.insta)));
                        }

                        if (getResources().getString(R.string.service_twitter).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(5, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Twitter Downloader", ContextCompat.getColor(this, R.color.tweet)));
                        }
                        if (getResources().getString(R.string.service_pinterest).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(6, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Pinterest Downloader", ContextCompat.getColor(this, R.color.pin)));
                        }
                        if (getResources().getString(R.string.service_dailymotion).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(7, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Dailymotion Downloader", ContextCompat.getColor(this, R.color.daily)));
                        }
                        if (getResources().getString(R.string.service_tumblr).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(8, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Tumblr Downloader", ContextCompat.getColor(this, R.color.tumb)));
                        }
                        if (getResources().getString(R.string.service_vimeo).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(9, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Vimeo Downloader", ContextCompat.getColor(this, R.color.vim)));
                        }
                        if (getResources().getString(R.string.service_vine).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(10, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Vine Downloader", ContextCompat.getColor(this, R.color.vin)));
                        }
                        if (getResources().getString(R.string.service_keek).toLowerCase().equals("on")) {
                            subLayoutClasses.add(new XvideosubLayoutMap(11, ContextCompat.getDrawable(this, R.drawable.ic_file_download_white_24dp),
                                    "Keek Downloader", ContextCompat.getColor(this, R.color.k)));
                        }
        // The adapter gets this activity as its context, together with the built list.
        XvideosubLayoutClass xvideosubLayoutClass = new XvideosubLayoutClass(this, subLayoutClasses);
        mRecyclerView.setAdapter(xvideosubLayoutClass);
        xvideosubLayoutClass.notifyDataSetChanged();
    }

    // menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Hides menu items using the same service flags as loadMedia, so the menu and the list
        // offer the same services.
        if (!getResources().getString(R.string.service_facebook).toLowerCase().equals("on")) {
            menu.findItem(R.id.gofacebook).setVisible(false);
        }
        if (!getResources().getString(R.string.service_whatsapp).toLowerCase().equals("on")) {
            menu.findItem(R.id.gowhatsapp).setVisible(false);
        }
        if (!getResources().getString(R.string.service_instagram).toLowerCase().equals("on")) {
            menu.findItem(R.id.goinstagram).setVisible(false);
        }
        if (!getResources().getString(R.string.service_instagramstory).toLowerCase().equals("on")) {
            menu.findItem(R.id.goinstagrams).setVisible(false);
        }
        if (!getResources().getString(R.string.service_instagramrepost).toLowerCase().equals("on")) {
            menu.findItem(R.id.goinstagramr).setVisible(false);
        }
        if (!getResources().getString(R.string.service_twitter).toLowerCase().equals("on")) {
            menu.findItem(R.id.gotwitter).setVisible(false);
        }
        if (!getResources().getString(R.string.service_pinterest).toLowerCase().equals("on")) {
            menu.findItem(R.id.gopinterest).setVisible(false);
        }
        if (!getResources().getString(R.string.service_dailymotion).toLowerCase().equals("on")) {
            menu.findItem(R.id.godailymotion).setVisible(false);
        }
        if (!getResources().getString(R.string.service_tumblr).toLowerCase().equals("on")) {
            menu.findItem(R.id.gotumblr).setVisible(false);
        }
        if (!getResources().getString(R.string.service_vimeo).toLowerCase().equals("on")) {
            menu.findItem(R.id.govimeo).setVisible(false);
        }
        if (!getResources().getString(R.string.service_vine).toLowerCase().equals("on")) {
            menu.findItem(R.id.govine).setVisible(false);
        }
        if (!getResources().getString(R.string.service_keek).toLowerCase().equals("on")) {
            menu.findItem(R.id.gokeek).setVisible(false);
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Listed ids start their screen and report the click as handled; any other id goes to the
        // superclass, whose result is returned.
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.gofacebook:
                Intent intent = new Intent(XvideoMainActivity.this,Xvideofaceapi.class);
                startActivity(intent);
                break;
            case R.id.gowhatsapp:
                Intent wintent = new Intent(XvideoMainActivity.this,Xvideowhatsappapi.class);
                startActivity(wintent);
                break;
            case R.id.goinstagram:
                Intent instiIntent = new Intent(XvideoMainActivity.this,Xvideoinstaapi.class);
                startActivity(instiIntent);
                break;
            case R.id.goinstagrams:
                Intent instagramsIntent = new Intent(XvideoMainActivity.this,Xvideogetaway.class);
                startActivity(instagramsIntent);
                break;
            case R.id.goinstagramr:
                Intent instaRpIntent = new Intent(XvideoMainActivity.this,Xvideoinstarepost_1.class);
                startActivity(instaRpIntent);
                break;
            case R.id.gotwitter:
                Intent twitIntent = new Intent(XvideoMainActivity.this,Xvideotweetapi.class);
                startActivity(twitIntent);
                break;
            case R.id.gopinterest:
                Intent pinIntent = new Intent(XvideoMainActivity.this,Xvideopinterest.class);
                startActivity(pinIntent);
                break;
            case R.id.godailymotion:
                Intent dailyintent = new Intent(XvideoMainActivity.this,Xvideodailymotion.class);
                startActivity(dailyintent);
                break;
            case R.id.gotumblr:
                Intent tumblrintent = new Intent(XvideoMainActivity.this,Xvideotumblr.class);
                startActivity(tumblrintent);
                break;
            case R.id.govimeo:
                Intent vimeointent = new Intent(XvideoMainActivity.this,Xvideovimeo.class);
                startActivity(vimeointent);
                break;
            case R.id.govine:
                Intent vineintent = new Intent(XvideoMainActivity.this,Xvideovine.class);
                startActivity(vineintent);
                break;
            case R.id.gokeek:
                Intent kintent = new Intent(XvideoMainActivity.this,Xvideokeek.class);
                startActivity(kintent);
                break;
            case R.id.gohelp:
                Intent helpIntent = new Intent(this, Xvideoguideapp.class);
                startActivity(helpIntent);
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    void sharedURLTransfer(String url) {
        // These are plain substring tests, so a link containing several host names goes to
        // whichever is checked first.
        if (url.toLowerCase().contains("twitter.com")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideotweetapi.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        } else if (url.toLowerCase().contains("instagram.com")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideoinstaapi.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        } else if (url.toLowerCase().contains("pinterest.com") || url.toLowerCase().contains("pin.it")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideopinterest.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        } else if (url.toLowerCase().contains("dailymotion.com") || url.toLowerCase().contains("dai.ly")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideodailymotion.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        } else if (url.toLowerCase().contains("keek.com")||url.toLowerCase().contains("www.k.to")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideokeek.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        } else if (url.toLowerCase().contains("tumblr.com")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideotumblr.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        } else if (url.toLowerCase().contains("vimeo.com")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideovimeo.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        } else if (url.toLowerCase().contains("vine.co")) {
            Intent shareIntent = new Intent(XvideoMainActivity.this, Xvideovine.class);
            shareIntent.putExtra("sharedurl", url);
            startActivity(shareIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //When shared data link
        try {
            // Same handling as in onCreate, for a link that was set while this activity was in the
            // background and it was then brought forward.
            if(!XvideosharedFile.url.isEmpty()){
                String url = XvideosharedFile.url;
                XvideosharedFile.url = "";
                sharedURLTransfer(url);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the press reach
        // the ad hook and the default handling that finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
                // startAppAd is assigned in onCreate only under the same mode "2" condition
                // checked here.
                startAppAd.onBackPressed();
            }
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.queue) {
            Intent intent = new Intent(XvideoMainActivity.this,Xvideoqueue.class);
            startActivity(intent);
        } else if (id == R.id.myvideo) {
            Intent recyclerintent = new Intent(XvideoMainActivity.this, Xvideorecyclerview.class);
            startActivity(recyclerintent);
        } else if(id==R.id.settings){
            startActivity(new Intent(XvideoMainActivity.this,XvideoSettingsActivity.class));
        }else if (id == R.id.help) {
            Intent helpIntent = new Intent(this, Xvideoguideapp.class);
            startActivity(helpIntent);
        } else if(id == R.id.rateus){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.sharethisapp) {
            // The shared text ends with a store link built from this package name.
            String textShare = "best x_videodownloader for #androidapps #facebook \n https://play.google.com/store/apps/details?id=" + getPackageName()+" \n";
            AppHelper.shareText(textShare, this);
        } else if(id == R.id.moreapp){
            // more apps
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+getResources().getString(R.string.developer))));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:"+getResources().getString(R.string.developer))));
            }
        }else if (id == R.id.quit) {
            // finish closes this screen, and System.exit(0) then ends the whole process, stopping
            // any other activities and services in it.
            this.finish();
            System.exit(0);
        }
        else if(id==R.id.privacy){
            // open privacy policy
            Intent privacyi = new Intent(Intent.ACTION_VIEW);
            // Any failure to open the page, such as no app handling the link, is caught, so the
            // drawer still closes.
            try {
                privacyi.setData(Uri.parse("https://privacy.example/home"));
                startActivity(privacyi);
            }catch (Exception e){
                e.getStackTrace();
            }

        }else if(id==R.id.feedback){
            try {
                String email = "feedback@mail.example";
                String subject = getPackageName();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // The subject is the package name, encoded by Uri.encode so the mailto URI stays
                // valid; ACTION_SENDTO with a mailto URI targets email apps.
                emailIntent.setData(Uri.parse("mailto:" + email + "?subject=" + Uri.encode(subject)));
                startActivity(emailIntent);
            }catch (Exception e){
                e.getStackTrace();

            }
        }

        // Reached after every branch except quit, which ends the process first; the drawer is
        // closed and the click is reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Static so the anonymous listener can reload without an activity reference; it relies on
     * mInterstitialAd, which only mode 1 of onCreate assigns.
     */
    static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
