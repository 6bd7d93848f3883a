/*
 * Reads a video link from a shared intent, the clipboard or the text field, rebuilds it into an
 * embed page address and fetches that page on a background thread with PageTask. The page text is
 * searched with regular expressions for a video address, a thumbnail address and a description,
 * which fill videolist, imagelist and desc. showResults then filters these and hands them to
 * XvideonewDownloadDialog. Each entry point sets url and shows prgDialog before calling
 * asynReadyToRun, and the empty-link branch and showResults dismiss it. The active flag, kept by
 * onStart and onStop, decides whether a finished fetch is shown at once or left for onResume
 * through resultsPending, while onCreate also picks a banner and counts visits for an interstitial
 * according to the ads string resource.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.UrlUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Xvideovine extends AppCompatActivity {
    //init vars
    static int counter = 5;
    /**
     * True between onStart and onStop. It is static, so all instances share it;
     * PageTask.onPostExecute reads it to choose between showing results now and setting
     * resultsPending.
     */
    static boolean active = false;
    /**
     * Set when a result arrives while the activity is stopped. onResume consumes it and calls
     * showResults once. It is static, so every instance of this activity shares it.
     */
    static boolean resultsPending = false;
    /**
     * Raw page text from the last fetch; onPostExecute overwrites it and takes every match from
     * it.
     */
    String html = "";
    /**
     * Description matched from the page. asynReadyToRun clears it, and showResults cuts it to 200
     * characters before it goes into the dialog arguments.
     */
    String desc = "";
    /**
     * Link being read. Callers store the cleaned field text here, then asynReadyToRun replaces it
     * with the rebuilt embed address, so after a fetch it no longer matches the field.
     */
    String url = "";
    /**
     * Result lists, cleared at the start of each request, filled by onPostExecute and replaced
     * with filtered copies in showResults.
     */
    ArrayList<String> videolist = new ArrayList<String>();
    ArrayList<String> imagelist = new ArrayList<String>();
    ArrayList<String> m3u8list = new ArrayList<String>();
    TextView example;
    EditText textField;
    Button paste, btnshow;

    //progress dialog
    ProgressDialog prgDialog;
    /**
     * Time of the last accepted click on paste or btnshow, from elapsedRealtime. Both buttons
     * share it, so a press on either blocks the other for 2 seconds.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.vine);


        // TOOL BAR
        if (getSupportActionBar() != null) {
            // Enables the up arrow that onOptionsItemSelected handles as home, and colors the
            // toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_vine));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.vin)));
        }

        //load ads
        // ADS INITIALIZATION
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random rand = new Random();
                // Picks one of two cases with equal chance. Case 0 always loads the banner, while
                // case 1 may skip it.
                switch (rand.nextInt(2)) {
                    case 0:
                        //admob loaded
                        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.unitads);
                        //admob banner
                        AdLoader.load(this, adsLayout);
                        break;

                    case 1:
                        //admob native express
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        final int screenWidth = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // Screen width in dp less 70. For example a 360 dp screen gives 290,
                            // which is at least 280, so no banner is loaded; a 320 dp screen gives
                            // 250 and gets the banner.
                            float googleAdSize = AppHelper.toDp(screenWidth, this) - 70;
                            if (googleAdSize >= 280) {
                                //do nothing if admob native ads is on
                            } else {
                                LinearLayout adsLayout2 = (LinearLayout) findViewById(R.id.unitads);
                                //admob banner
                                AdLoader.load(this, adsLayout2);
                            }
                        } else {
                            //admob banner
                            LinearLayout adsLayout2 = (LinearLayout) findViewById(R.id.unitads);
                            AdLoader.load(this, adsLayout2);
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception in the random choice falls back to loading the banner once more.
                try {
                    //fall back to the admob banner
                    LinearLayout adsLayout513 = (LinearLayout) findViewById(R.id.unitads);
                    AdLoader.load(this, adsLayout513);
                } catch (Exception e1) {
                    e1.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                //appId
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout ads = (LinearLayout) findViewById(R.id.unitads);
                Banner sBannern = new Banner(this);
                ads.addView(sBannern);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                final LinearLayout adListView = (LinearLayout) findViewById(R.id.unitads);

                // Instantiate an AdView object.
                AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);

                // Add the ad view to your activity layout
                adListView.addView(adView);

                // Request an ad
                adView.loadAd();


            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        //init
        example = (TextView) findViewById(R.id.example);

        // From API 24 fromHtml takes a mode flag; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + "https://www.instagram.com/p/" + "XXXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + "https://www.instagram.com/p/" + "XXXXXXXX"));
        }

        // init buttons and text field
        textField = (EditText) findViewById(R.id.webobo);
        // paste fetches the clipboard link and btnshow fetches the typed link.
        paste = (Button) findViewById(R.id.btndl);
        btnshow = (Button) findViewById(R.id.btnshow);

        // Initialize a new instance of progress dialog
        prgDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until the empty-link path or showResults
        // dismisses it.
        prgDialog.setCancelable(false);

        // The editor action starts a fetch with no 2-second guard. Empty text is ignored, and
        // returning false leaves the default editor action in place.
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                if (!view.getText().toString().isEmpty()) {
                    String result = UrlUtils.normalize(view.getText().toString());
                    url = result;
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    asynReadyToRun();
                }
                return false;
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Clipboard text is cleaned, shown in the field, then read back into url, so url
                // holds exactly what the field shows.
                String normalizedString = UrlUtils.normalize(AppHelper.getClipboardText(Xvideovine.this));
                textField.setText(normalizedString);
                url = textField.getText().toString();

                // Show progressdialog
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });


        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Unlike paste, the field is left as typed and only url gets the cleaned text.
                url = UrlUtils.normalize(textField.getText().toString());

                // Show progressdialog
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                //starting async class
                asynReadyToRun();

            }

        });


        // Interstitial ads: show once the counter reaches adsInterDisplay
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // XvideoMainActivity.counter is static and shared with other screens. Each visit below
            // the threshold adds one. At the threshold the ad is shown and the count reset to 0 if
            // it is loaded; otherwise a load is requested and the count stays, so the next visit
            // tries again. With adsInterDisplay of 3, counter goes 0, 1, 2, 3 and the fourth visit
            // shows the ad.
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
            // Same counting as above, with the StartApp interstitial.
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
            // Same counting as above, with the Facebook interstitial.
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


        //check intent
        if (getIntent().hasExtra("sharedurl")) {
            final String sharedurl = getIntent().getStringExtra("sharedurl");
            String result = UrlUtils.normalize(sharedurl);
            textField.setText(result);
            url = textField.getText().toString();

            // Show progressdialog
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            //starting async class
            asynReadyToRun();
            // Removing the extra stops onResume, which runs right after onCreate, from fetching
            // the same link a second time.
            getIntent().removeExtra("sharedurl");
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vine_menu, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard, if a view has focus, before the activity finishes.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;

            case R.id.go:
                // Opens the site's home page in whichever app handles ACTION_VIEW for the address.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://vine.co"));
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Resets the results, then reads the link each caller put in url (the field text, cleaned).
     */
    void asynReadyToRun() {
        // Results from the previous link are cleared first, so a failed or empty fetch cannot show
        // stale entries.
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        //hide soft keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // A link is accepted only if an http or https address appears somewhere in it. When
        // firstMatch returns empty text, the dialog is closed and no request is made.
        if (AppHelper.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            //dismiss progress dialog
            if (prgDialog != null) {
                if (prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            //setting url: build the embed url from the video id
            List<String> s22 = new ArrayList<String>();
            s22.add("htt");
            s22.add("ps:");
            s22.add("//");
            s22.add("vin");
            s22.add("e");
            s22.add(".co");
            s22.add("/v/");
            s22.add("/");
            s22.add("em");
            s22.add("bed");
            s22.add("/");
            s22.add("sim");
            s22.add("ple");


            // Fragments 0 to 6 go before the id and 7 to 12 after it. The id is what follows /v/
            // up to the first question mark: for .../v/abc123?x=1 it is abc123. A link without /v/
            // leaves the id part empty.
            url = s22.get(0) + s22.get(1) + s22.get(2) + s22.get(3) + s22.get(4) + s22.get(5) + s22.get(6) + AppHelper.firstMatch(url, "/v/([^\\?]+)") +s22.get(7) + s22.get(8) + s22.get(9) + s22.get(10) + s22.get(11) + s22.get(12);

            //init PageTask & run
            PageTask in = new PageTask();
            // Arguments are the address, the method and the body; get sends no body.
            in.execute(url, "get", "");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, finished fetches are parked through resultsPending instead of opening a
        // dialog.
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
        try {
            // Same shared-link handling as onCreate; both remove the extra after use, so a given
            // link is fetched once.
            if (getIntent().hasExtra("sharedurl")) {
                final String sharedurl = getIntent().getStringExtra("sharedurl");
                String result = UrlUtils.normalize(sharedurl);
                textField.setText(result);
                url = textField.getText().toString();

                // Show progressdialog
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                //starting async class
                asynReadyToRun();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Shows results that arrived while the activity was stopped. The flag is cleared first so
        // they are shown only once. The single & evaluates both sides, which changes nothing here.
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    void showResults() {
        //clean empty data
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        //fix url encoding issue
        final ArrayList<String> images = new ArrayList<String>();
        // Only entries starting with "http" in any case are kept. Image links also pass through
        // unescape.
        if (imagelist.size() > 0) {
            for (int i = 0; i < imagelist.size(); i++) {
                if (imagelist.get(i).toLowerCase().startsWith("http")) {
                    images.add(AppHelper.unescape(imagelist.get(i)));
                }
            }
        }
        // The lists are replaced by new filtered ones, not changed in place, and the dialog gets
        // these new lists.
        imagelist = images;

        //clean data
        final ArrayList<String> videos = new ArrayList<String>();
        for (int i = 0; i < videolist.size(); i++) {
            if (videolist.get(i).toLowerCase().startsWith("http")) {
                videos.add(videolist.get(i));
            }
        }
        videolist = videos;

        final ArrayList<String> streams = new ArrayList<String>();
        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                streams.add(m3u8list.get(i));
            }
        }
        m3u8list = streams;

        //dismiss progress dialog
        if (prgDialog != null) {
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
        }
        // The dialog opens if any of the three lists has an entry; otherwise a toast says there is
        // nothing to show.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            //open dialog fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            XvideonewDownloadDialog dialog = new XvideonewDownloadDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("imagelist", imagelist);
            args.putStringArrayList("videolist", videolist);
            args.putStringArrayList("m3u8list", m3u8list);
            // limit the description to 200 characters
            if (desc.length() > 200) {
                // For example a 250-character description keeps its first 200 characters.
                desc = desc.substring(0, 200);
            }
            args.putString("desc", desc);

            dialog.setArguments(args);
            try {
                // show can throw once the activity state has been saved. The fallback commits an
                // empty transaction allowing state loss and tries once more, then shows a toast if
                // that fails too.
                dialog.show(fragmentManager, "fragment_info");
            } catch (Exception e) {
                try {
                    fragmentManager.beginTransaction().commitAllowingStateLoss();
                    dialog.show(fragmentManager, "fragment_info");
                } catch (Exception ex) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches a page. doInBackground downloads it off the UI thread, and onPostExecute, back on
     * the UI thread, pulls the media out and either shows it or parks it.
     */
    class PageTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty string arrives when the download failed, and then every match below finds
            // nothing.
            html = result;


            try {
                // The two matches are wrapped into JSON text and parsed, so JSON escapes inside
                // them such as \/ become plain characters. A match holding an invalid escape
                // throws JSONException and adds nothing to either list.
                JSONObject media = new JSONObject("{\"thumbnailUrl\":\"" + AppHelper.firstMatch(html, "\"thumbnailUrl\":\"([^\"]+)\"") + "\",\"videoUrl\":\"" + AppHelper.firstMatch(html, "\"videoUrl\":\"([^\"]+)\"") + "\"}");
                videolist.add(media.getString("videoUrl"));
                imagelist.add(media.getString("thumbnailUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The description is taken as matched, without the JSON unescaping applied to the two
            // addresses.
            desc = AppHelper.firstMatch(html, "\"description\":\"([^\"]+)\"");


            //dialog advance
            if (active) {
                if (counter != 5) {
                    counter++;
                }

                showResults();

            } else {
                // Left for onResume, which shows it once the activity is started again.
                resultsPending = true;
            }


        }

        @Override
        protected String doInBackground(String... params) {
            String inputLine = "";
            // Replaces this thread's StrictMode policy with one that permits everything before the
            // network calls that follow.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder Sresult = new StringBuilder();
            try {
                // params[0] is the address, params[1] the method name in any case, and params[2]
                // the body, used only for post.
                URL url = new URL(params[0]);
                // Create new HttpURLConnection manually.

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 5.5 seconds. A timeout ends in one of the
                // catches and returns an empty string.
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestMethod(params[1].toUpperCase());
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int status = con.getResponseCode();
                boolean redirect = false;
                // Only 301, 302 and 303 are handled by hand, and only for one hop: the Location
                // address is opened once and its own status is not checked again.
                if (status != HttpURLConnection.HTTP_OK) {
                    if ((status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER))
                        redirect = true;
                }
                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = con.getHeaderField("Location");

                    // open the new connection again
                    con.disconnect();
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(params[1].toUpperCase());
                    // The redirected connection gets the same 5.5 second timeouts as the first.
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // Post writes params[2] as one byte per char, then reads the reply joined without
                // line breaks; get keeps a newline after each line.
                if (params[1].toLowerCase().equals("post")) {
                    try {

                        con.setDoOutput(true);

                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();
                        /* read the response */
                        BufferedReader response = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((inputLine = response.readLine()) != null) {
                            Sresult.append(inputLine);
                        }
                        response.close();


                    } catch (Exception ex) {

                        // Any failure while sending or reading discards partial text, so the
                        // caller gets an empty string.
                        Sresult = new StringBuilder("");
                    } finally {

                        con.disconnect();

                    }

                } else {
                    try {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        while ((inputLine = in.readLine()) != null) {
                            Sresult.append(inputLine).append("\n");
                        }
                        in.close();
                    } catch (Exception ex) {

                        // Same as the post path: a failed read returns an empty string rather than
                        // part of the page.
                        Sresult = new StringBuilder("");
                    } finally {

                        con.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the page text, or an empty string after any failure.
            return Sresult.toString();
        }
    }

}
