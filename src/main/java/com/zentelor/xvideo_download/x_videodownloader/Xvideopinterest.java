/*
 * Takes a Pinterest pin link from the text field, the clipboard or a shared intent, fetches that
 * page off the main thread and pulls image links and a description out of its HTML. Every entry
 * point sets url, shows the non-cancellable progress dialog and calls asynReadyToRun, which
 * extracts the first http(s) link and hands it to PageTask through connect. PageTask downloads the
 * page in doInBackground and parses it in onPostExecute. It then either calls showResults at once
 * or, when the static active flag says the screen is not started, sets resultsPending so onResume
 * shows them later. showResults filters the lists, closes the dialog and opens
 * XvideonewDownloadDialog with the lists and description as arguments; onCreate also sets up a
 * banner from the ads string resource and advances the interstitial counter kept in
 * XvideoMainActivity.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.UrlUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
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
import java.util.Random;

public class Xvideopinterest extends AppCompatActivity {
    EditText textField;
    ProgressDialog prgDialog;
    String html = "";
    String desc = "";
    String url = "";
    TextView example;
    /**
     * Link lists passed to the download dialog; each parse adds to imagelist, and showResults
     * replaces all three with filtered copies.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    Button paste, btnshow;
    static int counter = 5;
    /**
     * Static, so shared by every instance: true between onStart and onStop, and read by PageTask
     * to decide whether results can be shown now.
     */
    static boolean active = false;
    /**
     * Set when a fetch finishes while active is false; onResume clears it and then calls
     * showResults.
     */
    static boolean resultsPending = false;
    /**
     * Shared by both buttons, so a tap on either within 2000 ms of the last accepted tap on either
     * is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinterest);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_pinterest));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.pin)));
        }

        // The lowercased ads string picks the banner: "1" uses AdLoader, "2" a StartApp banner,
        // "3" a com.facebook.ads AdView; any other value adds none.
        if ((getResources().getString(R.string.ads)).toLowerCase().equals("1") ) {
            try {
                // nextInt(2) gives 0 or 1. Case 0 always calls AdLoader.load; case 1 does too
                // unless admobNative is "on" and the AppHelper.toDp width less 70 is at least 280,
                // e.g. 360 gives 290 and no load, while 320 gives 250 and a load.
                switch ((new Random()).nextInt(2)) {
                    case 0:
                      AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;
                        if ((getResources().getString(R.string.admobNative)).toLowerCase().equals("on")) {
                            float dpWidth = AppHelper.toDp(width, this) - 70.0F;

                            if (!(dpWidth >= 280)) {
                                AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                            }
                        } else {
                            AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception in the branch above falls back to one more AdLoader.load attempt;
                // a second failure is swallowed.
                try {
                   AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }

        } else if ((getResources().getString(R.string.ads)).toLowerCase().equals("2")) {

            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout unitads = (LinearLayout) findViewById(R.id.unitads);

                Banner banner = new Banner(Xvideopinterest.this);

                unitads.addView(banner);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }  else if ((getResources().getString(R.string.ads)).toLowerCase().equals("3")) {
            try {
                LinearLayout unitads = (LinearLayout)findViewById(R.id.unitads);
                AdView mAdView = new AdView(Xvideopinterest.this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                unitads.addView(mAdView);
                mAdView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        example = (TextView) findViewById(R.id.example);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.pinterest.com/pin/XXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.pinterest.com/pin/XXXXXXX"));
        }

        textField = (EditText) findViewById(R.id.webobo);

        paste = (Button) findViewById(R.id.btndl);
        btnshow = (Button) findViewById(R.id.btnshow);
        prgDialog = new ProgressDialog(this);
        // The user cannot dismiss this dialog, so every path after show() has to close it: the
        // bad-URL branch in asynReadyToRun and showResults.
        prgDialog.setCancelable(false);
        // Fires on the keyboard action key. Empty text is ignored, there is no 2000 ms guard here,
        // and returning false leaves the default handling of the action in place.
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

                if (!v.getText().toString().isEmpty()) {

                    url = UrlUtils.normalize(v.getText().toString());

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
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The clipboard text is normalized into the field first, so url is exactly what
                // the field now shows.
                textField.setText(UrlUtils.normalize(AppHelper.getClipboardText(Xvideopinterest.this)));

                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();

            }
        });
        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Unlike the paste path, the normalized text goes into url without being written
                // back to the field.
                url = UrlUtils.normalize(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();

            }
        });

        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // XvideoMainActivity.counter is shared across screens. When it equals adsInterDisplay
            // and the ad is ready, it resets to 0 and the ad shows; if the ad is not ready a new
            // one is requested and the counter stays equal, so the next screen tries again.
            // Otherwise it goes up by one, and branches "2" and "3" repeat these steps with their
            // own ad objects.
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

        // A link passed in as the sharedurl extra starts a fetch right away.
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            // Removing the extra keeps onResume, which runs after onCreate, from starting a second
            // fetch for the same link.
            getIntent().removeExtra("sharedurl");
        }


    }

    /**
     * Shared step for every fetch; callers set url and show prgDialog first. It clears imagelist
     * and desc left from an earlier run and hides the keyboard before checking the link.
     */
    void asynReadyToRun() {
        imagelist.clear();
        desc = "";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The link each caller took from the field, cleaned, with every space removed.
        url = url.replaceAll(" ", "");
        if (AppHelper.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if ((prgDialog != null) && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }

            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();

        } else {
            url = AppHelper.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            connect(url, "get");
        }
    }


    /**
     * Each call starts a new PageTask; the two strings become params[0] and params[1], and with no
     * third string there is no body for the post branch.
     */
    public void connect(String url, String method) {
        new PageTask().execute(url, method);
    }

    void showResults() {


        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));
        ArrayList<String> images = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int i = 0; i < imagelist.size(); i++) {
                // Only entries starting with "http", in any letter case, are kept. Images also go
                // through AppHelper.unescape; videos and m3u8 links are kept unchanged.
                if (imagelist.get(i).toLowerCase().startsWith("http")) {
                    images.add(AppHelper.unescape(imagelist.get(i)));
                }
            }
        }
        // The filtered copy replaces the field, so the Bundle gets only the kept, unescaped links.
        imagelist = images;

        ArrayList<String> videos = new ArrayList<>();
        for (int i = 0; i < videolist.size(); i++) {
            if (videolist.get(i).toLowerCase().startsWith("http")) {
                videos.add(videolist.get(i));
            }
        }
        videolist = videos;

        ArrayList<String> streams = new ArrayList<>();

        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                streams.add(m3u8list.get(i));
            }
        }
        m3u8list = streams;

        // The progress dialog is closed before either the result dialog or the no-result toast
        // appears.
        if ((prgDialog != null) && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }

        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {

            FragmentManager fm = getSupportFragmentManager();
            XvideonewDownloadDialog dialog = new XvideonewDownloadDialog();
            Bundle b = new Bundle();

            b.putStringArrayList("imagelist", imagelist);
            b.putStringArrayList("videolist", videolist);
            b.putStringArrayList("m3u8list", m3u8list);

            // The description is cut to its first 200 characters; shorter text passes unchanged.
            if (desc.length() > 200) {

                desc = desc.substring(0, 200);
            }
            b.putString("desc", desc);


            dialog.setArguments(b);
            // If show throws, an empty transaction is committed with commitAllowingStateLoss and
            // show is tried once more; a second failure only shows a toast.
            try {
                dialog.show(fm, "fragment_info");

            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    dialog.show(fm, "fragment_info");
                } catch (Exception e1) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }


        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();


        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cleared here so a fetch that finishes while the screen is stopped is deferred instead of
        // shown.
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
            // Same handling as in onCreate; after a normal create the extra is already removed, so
            // this acts only if the intent still carries it. Any exception is swallowed.
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // active is already true here because onStart runs before onResume; the non-short-circuit
        // & gives the same result as &&. resultsPending is cleared first so the deferred results
        // are shown once.
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pinterest_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Passes the package name com.pinterest to AppHelper.openAppPage.
            case R.id.go:
                AppHelper.openAppPage("com.pinterest",getApplicationContext());
                return true;

            // The up arrow hides the keyboard before finishing the activity.
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) Xvideopinterest.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches one page: doInBackground returns its text, or an empty string on any failure, and
     * onPostExecute parses it on the main thread into the activity's fields.
     */
    private class PageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so this lifts StrictMode's thread checks
            // there; doInBackground sets the same policy on the worker thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Each pattern adds exactly one entry, which is empty when nothing matched. A failed
            // fetch hands in "", so all three entries and desc come out empty, and showResults
            // strips them.
            html = s;


            // Three image patterns are tried: the twitter:image:src meta content, then the first
            // src attribute and the first JSON "image" value that are https links ending in .gif.
            // desc comes from the og:description meta content.
            imagelist.add(AppHelper.firstMatch(html, "name=\"twitter:image:src\" content=\"([^\"]+)\""));
            imagelist.add(AppHelper.firstMatch(html, "src=\"(https:\\/\\/[^\"]+\\.gif)\""));
            imagelist.add(AppHelper.firstMatch(html, "\"image\":\"(https:\\/\\/[^\"]+\\.gif)\""));
            desc = AppHelper.firstMatch(html, "name=\"og:description\" content=\"([^\"]+)\"");

            // The static active flag is true only between onStart and onStop. If the fetch ends
            // while the screen is hidden, resultsPending defers the results until onResume.
            if (active) {
                if (counter != 5) {
                    counter++;
                }
                showResults();

            } else {
                // Show the results once the activity is back in the foreground
                resultsPending = true;

            }

        }

        @Override
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder result = new StringBuilder("");
            URL url;
            try {

                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 5500 ms, and the method string is uppercased, so "get" is sent
                // as GET.
                conn.setReadTimeout(5500);
                conn.setConnectTimeout(5500);
                conn.setRequestMethod(params[1].toUpperCase());

                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");

                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                // This static setter changes the default for every HttpURLConnection created later
                // in the process, not only this one.
                HttpURLConnection.setFollowRedirects(true);


                // getResponseCode sends the request. HttpURLConnection does not follow redirects
                // that change protocol, such as http to https, so a 301, 302 or 303 can still
                // arrive here.
                int responseCode = conn.getResponseCode();

                boolean redirect = false;


                if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    redirect = true;
                }

                // Follow a single redirect by hand
                if (redirect) {
                    // Only one hop is followed, with the same 5500 ms read and connect timeouts,
                    // and the new connection is not checked for a further redirect.
                    String newUrl = conn.getHeaderField("Location");

                    // A missing Location header makes new URL(null) throw, and the outer
                    // IOException catch then yields an empty result.
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setRequestMethod(params[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);

                }

                // The post branch writes params[2] as the body and joins lines with no separator;
                // the get branch keeps a newline after each line. Either branch returns an empty
                // string on any read error and disconnects in finally.
                if (params[1].toLowerCase().equals("post")) {
                    try {


                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);

                        }
                        rd.close();
                    } catch (Exception e) {
                        return "";
                    } finally {

                        conn.disconnect();
                    }


                } else {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            result.append(inputLine).append("\n");
                        }
                        reader.close();

                    } catch (Exception e) {
                        return "";
                    } finally {

                        conn.disconnect();
                    }
                }


            } catch (IOException e) {
                // Reading errors are caught inside the branches, so reaching here means nothing
                // was appended and an empty string is returned.
                e.printStackTrace();

            }


            return result.toString();
        }
    }
}
