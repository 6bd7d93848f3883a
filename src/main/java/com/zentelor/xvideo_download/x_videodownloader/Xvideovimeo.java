/*
 * Takes a video link from the keyboard action, the clipboard button, the show button or a shared
 * intent extra, reduces it to its last path segment and fetches the matching player page on a
 * background AsyncTask. When the fetch ends, the page's image, description and progressive video
 * links are scraped into instance lists, which showResults filters and hands to
 * XvideonewDownloadDialog. If the activity is not started at that moment, the static
 * resultsPending flag defers the dialog until onResume. onCreate also places a banner chosen by
 * the ads string resource and advances the interstitial counter held on XvideoMainActivity.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.UrlUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.google.android.gms.ads.InterstitialAd;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each fetch follows the same order: a caller sets url and shows prgDialog, asynReadyToRun clears
 * the old results and starts PageTask, and onPostExecute fills the lists that showResults
 * consumes.
 */
public class Xvideovimeo extends AppCompatActivity {
    TextView example;
    ProgressDialog prgDialog;
    EditText textField;
    /**
     * Body of the last fetched page, or "" when the read failed.
     */
    String html = "";
    /**
     * Page description, cut to 200 characters in showResults before it is passed on.
     */
    String desc = "";
    Button paste;
    Button btnshow;
    /**
     * Rewritten in stages by asynReadyToRun: first the cleaned input, then the last path segment,
     * then the full player URL that PageTask fetches.
     */
    String url = "";
    /**
     * videolist, imagelist and m3u8list are replaced by filtered copies in showResults, so code
     * must not hold references to the old list objects across a fetch.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();

    static int counter = 10;
    static InterstitialAd mInterstitialAd;
    /**
     * True between onStart and onStop; onPostExecute reads it to decide whether the result dialog
     * can be shown now.
     */
    static boolean active = false;
    /**
     * Set when a fetch finishes while the activity is stopped; onResume clears it and shows the
     * results once.
     */
    static boolean resultsPending = false;
    private long mLastClickTime = 0;
    public static ArrayList<Long> downloadid = new ArrayList<Long>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vimeo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_vimeo));
            getSupportActionBar().setHomeButtonEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.vim));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }

        // The ads resource is compared in lowercase, so its casing does not matter; any value
        // other than the three handled leaves the banner container empty.
        if ((getResources().getString(R.string.ads)).toLowerCase().equals("1")) {//Random
            try {
                // nextInt(2) returns 0 or 1 with equal odds, so half the openings load the banner
                // directly and half go through the width check.
                switch (new Random().nextInt(2)) {
                    case 0:
                        AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int widthPixels = metrics.widthPixels;
                        // Pixel width is converted to dp so that the threshold below does not
                        // depend on screen density.
                        float widthDp = AppHelper.toDp(widthPixels, this);

                        // With the native setting on, the banner loads only while widthDp - 70
                        // stays under 280, which means a width under 350dp: 320dp gives 250 and
                        // loads, while 360dp gives 290 and skips.
                        if ((getResources().getString(R.string.admobNative)).toLowerCase().equals("on")) {
                            // wide screens get no banner here
                            if (!((widthDp - 70) >= 280)) {
                                AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                            }
                        } else {
                            AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                        }

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                try {
                    AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                } catch (Exception e1) {
                    // A failure of the fallback is swallowed, and the container stays empty.
                    e1.getStackTrace();
                }
            }

        } else if ((getResources().getString(R.string.ads)).toLowerCase().equals("2")) {//Startapp
            try {
                // The SDK is initialised before the Banner is constructed; the banner is added
                // only after init returns without throwing.
                StartAppSDK.init(this, StartAppIds.appId, true);
                ((LinearLayout) findViewById(R.id.unitads)).addView(new Banner(this));
            } catch (Exception q) {
                q.getStackTrace();
            }
        } else if ((getResources().getString(R.string.ads)).toLowerCase().equals("3")) {// FACEBOOK
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                // Add the ad view to your activity layout
                adContainer.addView(adView);
                // Request an ad
                adView.loadAd();
            } catch (Exception f) {
                f.getStackTrace();
            }

        }


        example = findViewById(R.id.example);
        //organizing text ------------------------------------------------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + "https://vimeo.com/xxxxx", Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + "https://vimeo.com/xxxxx"));
        }
        textField = (EditText) findViewById(R.id.webobo);
        paste = (Button) findViewById(R.id.btndl);
        btnshow = (Button) findViewById(R.id.btnshow);
        prgDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until showResults or the invalid-link path in
        // asynReadyToRun dismisses it.
        prgDialog.setCancelable(false);


        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Empty text starts no fetch; returning false in both cases lets the editor's
                // default action handling continue.
                if (textView.getText().toString().isEmpty()) {
                    return false;
                }
                url = UrlUtils.normalize(textView.getText().toString());

                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();


                return false;
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A 2000 ms debounce; paste and btnshow share mLastClickTime, so a tap on either
                // blocks both.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The clipboard text is cleaned and written into the field first, so url is then
                // read back from the field and matches what the user sees.
                textField.setText(UrlUtils.normalize(AppHelper.getClipboardText(Xvideovimeo.this)));

                url = textField.getText().toString();

                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });
        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Unlike the keyboard path, an empty field is not rejected here; asynReadyToRun's
                // link check then shows the toast instead.
                url = (UrlUtils.normalize(textField.getText().toString()));

                prgDialog.setMessage("Loading...");
                prgDialog.show();

                asynReadyToRun();
            }
        });

        // Each opening of this screen advances XvideoMainActivity.counter until it equals
        // adsInterDisplay. Then the interstitial is shown and the counter reset, or a load is
        // requested while the counter stays put so that the next opening tries again. If
        // adsInterDisplay were 3, a counter starting at 0 reaches 3 after three openings and the
        // ad shows on the fourth.
        if ((getResources().getString(R.string.ads)).toLowerCase().equals("1")) {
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
        } else if ((getResources().getString(R.string.ads)).toLowerCase().equals("2")) {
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
        } else if ((getResources().getString(R.string.ads)).toLowerCase().equals("3")) {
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

        // The extra is removed after use so that onResume, which runs right after onCreate, does
        // not start a second fetch for the same link.
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            getIntent().removeExtra("sharedurl");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vimeo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.go:

                // Opens the app page for a fixed package id instead of downloading anything.
                AppHelper.openAppPage("com.vimeo.android.videoapp", getApplicationContext());

                return true;
            case android.R.id.home:
                // The keyboard is hidden before finish so it does not stay on screen over the
                // previous activity.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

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

        try {
            // Same handling as in onCreate; since onCreate removes the extra, this starts a fetch
            // only if the intent still carries it when the activity resumes.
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

        // The flag is cleared before showResults so that the deferred results are shown only once.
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

        // removeAll drops every "" and null entry, not just the first one.
        imagelist.removeAll(Arrays.asList("", null));
        videolist.removeAll(Arrays.asList("", null));
        m3u8list.removeAll(Arrays.asList("", null));

        ArrayList<String> kept = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int k = 0; k < imagelist.size(); k++) {
                if (imagelist.get(k).toLowerCase().startsWith("http")) {
                    kept.add(AppHelper.unescape(imagelist.get(k)));
                }
            }
        }
        imagelist = kept;
        kept = new ArrayList<>();
        for (int k = 0; k < videolist.size(); k++) {
            if (videolist.get(k).toLowerCase().startsWith("http")) {
                kept.add(videolist.get(k));
            }
        }
        videolist = kept;
        kept = new ArrayList<>();
        for (int k = 0; k < m3u8list.size(); k++) {
            if (m3u8list.get(k).toLowerCase().startsWith("http")) {
                kept.add(m3u8list.get(k));
            }
        }
        m3u8list = kept;

        // The loading dialog is closed before either the result dialog or the no-result toast
        // appears.
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        // One non-empty list is enough to open the dialog, even if it holds only a thumbnail.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            final XvideonewDownloadDialog dialog = new XvideonewDownloadDialog();
            Bundle args = new Bundle();

            args.putStringArrayList("imagelist", imagelist);
            args.putStringArrayList("videolist", videolist);
            args.putStringArrayList("m3u8list", m3u8list);
            // A 250-character description is passed on as its first 200 characters.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            args.putString("desc", desc);
            dialog.setArguments(args);
            // If show throws, for example after the state has been saved, the code commits an
            // empty transaction allowing state loss and tries once more. A second failure only
            // shows a toast.
            try {
                dialog.show(fm, "fragment_info");
            } catch (Exception q) {
                try {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.commitAllowingStateLoss();
                    dialog.show(fm, "fragment_info");
                } catch (Exception ex) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }

    }

    void asynReadyToRun() {

        // Old links and the description are cleared so that a new fetch does not mix with the
        // previous results.
        videolist.clear();
        imagelist.clear();
        desc = "";
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // url holds the link each caller took from the field, cleaned.
        // Input must contain an http or https link somewhere; otherwise the loading dialog is
        // closed and no request is made.
        if (AppHelper.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {

            // The video id is the link's last segment; a trailing slash is passed over.
            url = AppHelper.firstMatch(url, "(((?!/).)+)/?$");
            if (url.contains("?")) {
                url = url.split("\\?")[0];
            }
            url = "https://player.vimeo.com/video/" + url+"?title=0&byline=0&portrait=0";

            // PageTask expects three strings in this order: the URL, the method name and a request
            // body, which is used only for POST.
            new PageTask().execute(url, "get", "");
        }

    }

    /**
     * Fetches one page off the UI thread and returns its body as a string; any failure yields "",
     * so onPostExecute always runs with a non-null value.
     */
    class PageTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... str) {

            // Relaxes the strict-mode thread policy for the worker thread before doing network I/O
            // on it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = new StringBuilder("");

            try {
                String nUrl = str[0];
                URL url = new URL(nUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Both the read and connect timeouts are 5500 ms, so a stalled server ends the
                // attempt rather than blocking indefinitely.
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestMethod(str[1].toUpperCase());///GET POST

                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");

                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);

                // getResponseCode sends the request, so every setting above must be applied before
                // this line.
                int status = httpURLConnection.getResponseCode();

                boolean redirect = false;
                // Only 301, 302 and 303 are handled as redirects, and a single hop is followed;
                // any other status goes straight to reading the body.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {

                    String newUrl = httpURLConnection.getHeaderField("Location");

                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpURLConnection.setRequestMethod(str[1].toUpperCase());///GET POST
                    // The redirected connection gets the same 5500 ms timeouts as the first.
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }


                // POST writes str[2] as the body and joins response lines with nothing between
                // them, while GET keeps a newline after each line.
                if (str[1].toLowerCase().equals("post")) {
                    try {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                        wr.writeBytes(str[2]);
                        wr.flush();
                        wr.close();

                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String data = null;
                        while ((data = bufferedReader.readLine()) != null) {
                            stringBuilder.append(data);
                        }
                        bufferedReader.close();
                    } catch (Exception ex) {
                        // A failed read returns "" at once, so onPostExecute receives an empty
                        // page and no pattern will match.
                        return "";
                    } finally {
                        httpURLConnection.disconnect();
                    }
                } else {
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String data = null;
                        while ((data = bufferedReader.readLine()) != null) {
                            stringBuilder.append(data).append("\n");
                        }
                        bufferedReader.close();
                    } catch (Exception ex) {
                        return "";
                    } finally {
                        httpURLConnection.disconnect();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return stringBuilder.toString();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String configText = "";
            html = result;
            // The og:image value is added even when it is missing, because firstMatch returns a
            // string in either case; showResults later drops it if it is empty.
            imagelist.add(AppHelper.firstMatch(html, "property=\"og:image\" content=\"([^\"]+)\""));
            desc = AppHelper.firstMatch(html, "property=\"og:description\" content=\"([^\"]+)\"");
            // Captures the text after "function(e,a){var t=" up to the first ";if", which is then
            // parsed as the player's JSON configuration.
            configText = AppHelper.firstMatch(html, "function\\(e,a\\)\\{var t=(((?!;if).)+)");
            try {
                // Each object under request.files.progressive adds its url. A missing key or a
                // parse error falls into the empty catch and leaves videolist empty for the
                // fallback below.
                JSONObject playerConfig = new JSONObject(AppHelper.unescape(configText));
                int size = playerConfig.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").length();
                JSONArray progressiveArray = playerConfig.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                if (size > 0) {
                    for (int i = 0; i < progressiveArray.length(); i++) {
                        videolist.add(progressiveArray.getJSONObject(i).getString("url"));
                    }
                }
            } catch (Exception b) {
            }


            if (videolist.size() == 0) {
                videolist = AppHelper.allMatches(AppHelper.unescape(html), "\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\"");
                for (int i = 0; i < videolist.size(); i++) {
                    videolist.set(i, videolist.get(i).replace("\\", ""));
                }
            }

            // When the activity is not visible the dialog is deferred through resultsPending and shown by
            // onResume once active is true again.
            if (active) {//check if this activity is visible I mean on top of other activities
                // This is the activity's own static counter, separate from
                // XvideoMainActivity.counter used for interstitials.
                if (counter != 10) {
                    counter++;
                }
                showResults();

            } else {
                resultsPending = true;
            }
        }

    }
}
