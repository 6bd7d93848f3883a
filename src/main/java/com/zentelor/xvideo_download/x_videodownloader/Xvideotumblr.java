/*
 * Takes a page link that is typed, pasted or shared into this screen, downloads the page on a
 * background AsyncTask, and scrapes the HTML with regular expressions for video links, images and
 * a description. PageTask fetches the page the user gave and then does one of two things: it
 * passes an embed URL it detects (Instagram, Vine, Vimeo, Dailymotion or a Tumblr video link) to
 * EmbedTask, or it reads the page's own og:video and twitter tags. EmbedTask fetches that second
 * page and picks one extractor method by substring. The extractor fills the shared videolist,
 * imagelist and desc fields. The result reaches showResults at once when the activity is started,
 * or is deferred to onResume through the static active and resultsPending flags. The activity also
 * places a banner ad and advances a shared interstitial counter, both chosen by the ads string
 * resource.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xvideotumblr extends AppCompatActivity {

    /**
     * Raw text of the most recently fetched page. PageTask.onPostExecute and then
     * EmbedTask.onPostExecute each overwrite it before any extractor reads it, so the extractors
     * always see the embed page, not the first page.
     */
    private String html = "";
    /**
     * URL chosen for the second fetch. EmbedTask.onPostExecute routes on it, so it must be
     * assigned before each EmbedTask is executed.
     */
    private String web;
    private String desc = "";
    private String imageLink = "";
    /**
     * Link being fetched. Each trigger sets it, and asynReadyToRun then narrows it to the first
     * http(s) substring before PageTask uses it.
     */
    private String url = "";
    private String video = "";
    /**
     * Shared by both buttons, so a click on either within 2000 ms of the last accepted click is
     * ignored. For example, accepted at 10000 ms, a click at 11500 ms gives a gap of 1500 and
     * returns early.
     */
    private long mLastClickTime = 0;
    /**
     * Result lists. asynReadyToRun clears them at the start of each request, PageTask and the
     * extractors fill them, and showResults replaces each with a filtered copy.
     */
    ArrayList<String> videolist = new ArrayList<String>();
    ArrayList<String> imagelist = new ArrayList<String>();
    ArrayList<String> m3u8list = new ArrayList<String>();
    EditText textField;
    Button paste;
    Button btnshow;
    ProgressDialog prgDialog;
    TextView example;
    /**
     * Static, so every instance of this activity shares it. onStart sets it and onStop clears it,
     * and the extractors read it to decide whether showResults may run now.
     */
    static boolean active = false;
    /**
     * Set instead of calling showResults while the activity is stopped. onResume clears it and
     * shows the results.
     */
    static boolean resultsPending = false;
    static int counter = 5;
    /**
     * Builds the screen and places a banner. It wires three triggers (editor action, paste button,
     * show button) that each set url, show the progress dialog and call asynReadyToRun. It then
     * advances the interstitial counter and starts a fetch at once if the launching intent carries
     * a sharedurl extra.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tumblr);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_tumblr));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.tumb)));
        }
        // The ads resource selects the provider: "1" uses AdLoader, "2" a StartApp banner and "3"
        // a Facebook banner. Any other value places no banner.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            try{
                Random random = new Random();
                // nextInt(2) yields 0 or 1. Case 0 always loads the AdLoader unit. Case 1 loads it
                // only under the width rule below.
                int count = random.nextInt(2);
                switch (count) {
                    case 0:
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                        AdLoader.load(this,linearLayout);

                        break;
                    case 1:

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int deviceWidth = displayMetrics.widthPixels;
                        if(getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // With admobNative set to "on", the unit is loaded only when the toDp
                            // width minus 70 is below 280. For example, a toDp value of 360 gives
                            // 290, so nothing is loaded in this branch, while 320 gives 250 and
                            // loads.
                            if((AppHelper.toDp(deviceWidth,Xvideotumblr.this)-70) < 280) {
                                linearLayout = (LinearLayout) findViewById(R.id.unitads);
                                AdLoader.load(Xvideotumblr.this, linearLayout);
                            }
                        } else {
                            linearLayout = (LinearLayout) findViewById(R.id.unitads);
                            AdLoader.load(this,linearLayout);
                        }
                        break;
                }

            }catch (Exception e){
                // If anything in the random branch throws, one plain AdLoader load is tried. A
                // second failure is swallowed, so ad trouble never stops onCreate.
                try {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                    AdLoader.load(this,linearLayout);
                } catch (Exception e2) {
                    e2.getStackTrace();
                }
            }
        } else if(getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // The SDK is initialised before the Banner is created and added to the container.
                StartAppSDK.init(this, StartAppIds.appId, true);
                // Bannner
                Banner startAppBanner = new Banner(this);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                linearLayout.addView(startAppBanner);
            }catch(Exception e) {
                e.getStackTrace();
            }
        } else if(getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                adContainer.addView(adView);
                // The view is attached to the container first, then the request is started.
                adView.loadAd();
            } catch(Exception e) {
                e.getStackTrace();
            }
        }
        example = (TextView) findViewById(R.id.example);
        // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N).
        // Older devices use the single-argument form.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX",Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX"));
        }

        textField = (EditText)findViewById(R.id.webobo);
        paste = (Button)findViewById(R.id.btndl);
        btnshow = (Button)findViewById(R.id.btnshow);
        prgDialog = new ProgressDialog(this);
        // The progress dialog cannot be cancelled by the user. Every fetch path must end in
        // showResults or the bad-URL branch, which dismiss it.
        prgDialog.setCancelable(false);
        // Fires on any editor action with non-empty text. Returning false leaves the action
        // unconsumed, so the keyboard's default handling still runs.
        textField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (!v.getText().toString().isEmpty()){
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
            public void onClick(View view) {
                // Same 2000 ms debounce as the show button, since both read and write
                // mLastClickTime.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000L) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The clipboard text is normalised and written into the field, and url is then
                // read back from the field so both hold the same text.
                textField.setText(UrlUtils.normalize(AppHelper.getClipboardText(Xvideotumblr.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });

        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000L) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Unlike the paste path, this normalises whatever is already in the field.
                url = UrlUtils.normalize(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });


        // Each visit to this screen increments the shared XvideoMainActivity.counter until it
        // equals adsInterDisplay. On that visit, a loaded interstitial is shown and the counter
        // reset to 0. If no interstitial is loaded, a load is requested and the counter is left
        // equal, so the next visit tries again. With adsInterDisplay 3 and counter 0, three visits
        // bring it to 3 and the fourth shows the ad.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")) {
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
        } else if(getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            // Same counter rule, using the StartApp ad's isReady, showAd and loadAd.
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
        } else if(getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            // Same counter rule, using the Facebook interstitial's isAdLoaded, show and loadAd.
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

        // The extra is removed after use because onResume runs right after onCreate and checks the
        // same intent. Without the removal, one shared link would start two fetches.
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
        getMenuInflater().inflate(R.menu.tumblr_menu, menu);
        return true;
    }

    /**
     * Up hides the soft keyboard and finishes the activity. The go item passes the com.tumblr
     * package id to AppHelper.openAppPage. Any other item is left to the superclass, whose return
     * value is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toggle = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            currentFocus.getWindowToken(), 0);
                }
                finish();
                toggle = true;

                break;
            case R.id.go:
                AppHelper.openAppPage("com.tumblr",getApplicationContext());
                toggle = true;
                break;
            default:
                toggle = super.onOptionsItemSelected(item);
                break;
        }
        return toggle;
    }

    /**
     * Reads og:video, og:image and the JSON "caption" field from the embed page. A missing field
     * adds an empty entry, which showResults removes.
     */
    public void instagram() {
        videolist.add(AppHelper.firstMatch(html, "property=\"og:video\" content=\"([^\"]+)\""));
        imagelist.add(AppHelper.firstMatch(html,"property=\"og:image\" content=\"([^\"]+)\""));
        // This overwrites the og:description that PageTask stored, so the caption replaces it, and
        // a page without a caption ends with an empty desc.
        desc = AppHelper.firstMatch(html, "\"caption\": \"([^\"]+)\"");
        // If the activity is started, the dialog is shown now. Otherwise showing is deferred to
        // onResume through the static resultsPending flag.
        if (active) {
            if(counter != 5) {
                counter += 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    /**
     * Reads thumbnailUrl and videoUrl from the embed page's JSON text. The two matches are put
     * back into a small JSON string and parsed, which decodes JSON escapes such as \/ from the raw
     * page. If the text does not parse, the exception is printed and neither list gets an entry.
     * desc is then replaced by the description match.
     */
    public void vine() {
        try {
            JSONObject jObject = new JSONObject("{\"thumbnailUrl\":\"" + AppHelper.firstMatch(html, "\"thumbnailUrl\":\"([^\"]+)\"") + "\",\"videoUrl\":\"" + AppHelper.firstMatch(html, "\"videoUrl\":\"([^\"]+)\"") + "\"}");
            videolist.add(jObject.getString("videoUrl"));
            imagelist.add(jObject.getString("thumbnailUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        desc = AppHelper.firstMatch(html, "\"description\":\"([^\"]+)\"");
        if (active) {
            if(counter != 5) {
                counter += 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    /**
     * Takes the thumbnail and description from og tags, then reads the player config that the page
     * script assigns. Every request.files.progressive[i].url is added to videolist. If parsing
     * fails or yields nothing, every http URL ending in .mp4 (with an optional query) in the page
     * is used instead.
     */
    public void vimeo() {
        imagelist.add(AppHelper.firstMatch(html,"property=\"og:image\" content=\"([^\"]+)\""));
        desc=AppHelper.firstMatch(html,"property=\"og:description\" content=\"([^\"]+)\"");

        // Captures the text after "var t=" up to, but not including, the first ";if", which is
        // expected to be the config object literal.
        String configText = AppHelper.firstMatch(html, "function\\(e,a\\)\\{var t=(((?!;if).)+)");

        try{
            JSONObject jObject = new JSONObject(AppHelper.unescape(configText));
            int len = jObject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").length();

            JSONArray progressiveArray = jObject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            if (len > 0) {
                for (int i = 0; i < progressiveArray.length(); ++i) {
                    videolist.add(progressiveArray.getJSONObject(i).getString("url"));
                }
            }
        } catch (Exception e) {
            e.getStackTrace();

        }
        // An empty list covers both a parse failure and an empty progressive array, and the
        // fallback replaces the list object.
        if (videolist.size() == 0) {
            videolist = AppHelper.allMatches(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }

        if (active) {
            if(counter != 5) {
                counter += 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    /**
     * Takes the thumbnail and description from og tags, then parses the "qualities" object and
     * keeps each url containing ".mp4" from every quality's array. If none is found, it falls back
     * to all .mp4 URLs in the page.
     */
    public void dailymotion() {
        imagelist.add(AppHelper.firstMatch(html,"property=\"og:image\" content=\"([^\"]+)\""));
        desc=AppHelper.firstMatch(html,"property=\"og:description\" content=\"([^\"]+)\"");
        // The lazy capture stops at the first "}]}", and the closing characters it consumes are
        // appended back. For example, "qualities":{"auto":[{"url":"a"}]} captures
        // {"auto":[{"url":"a" and rebuilds {"auto":[{"url":"a"}]}. With no match the string stays
        // empty, and new JSONObject("") throws, which is caught below.
        String qualitiesText = AppHelper.firstMatch(html,"\"qualities\":((.+?))\\}\\]\\}");
        if (!qualitiesText.isEmpty()) {
            qualitiesText=qualitiesText +"}]}";
        }
        try {
            JSONObject qualities = new JSONObject(qualitiesText);
            // Keys are walked by index through names(), and each key's array is read entry by
            // entry. An entry without a url, or a non-array value, throws and ends the loop with
            // whatever was added so far.
            for (int i = 0 ; i < qualities.length() ; i++){
                for(int w=0;w<qualities.getJSONArray(qualities.names().get(i).toString()).length();w++) {
                    String link = qualities.getJSONArray(qualities.names().get(i).toString()).getJSONObject(w).getString("url");
                    if(link.contains(".mp4")) {
                        videolist.add(link);
                    }
                }
            }

        } catch (JSONException e) {
            e.getStackTrace();
        }
        if (videolist.size() == 0) {
            videolist = AppHelper.allMatches(html, "(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }

        if (active) {
            if(counter != 5) {
                counter += 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    void tumblr() {
        String videoId = AppHelper.firstMatch(html, "tumblr.com/video_file/.+?/tumblr_([^'\"/]+)");
        // Without an id no link is added.
        if (!videoId.isEmpty())
            videolist.add("https://vt.tumblr.com/tumblr_" + videoId + ".mp4");
        if (active) {
            if(counter != 5) {
                counter += 1;
            }
            showResults();
        } else {
            resultsPending = true;
        }
    }
    /**
     * Starts one request. It resets all per-request fields, hides the keyboard, checks that url
     * contains an http(s) link and starts PageTask. Callers show the progress dialog before
     * calling it, and the failing branch here is the one that dismisses it.
     */
    void asynReadyToRun() {
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        video="";imageLink="";desc="";
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {

            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
        }

        // url holds the link each caller took from the field, cleaned.

        if (AppHelper.firstMatch(url,"(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()){
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct!", Toast.LENGTH_LONG).show();

        } else {

            url = AppHelper.firstMatch(url,"(http(s)?:\\/\\/[^\\s\"']+)");
            // Task arguments are the URL, the HTTP method and a request body, which is unused for
            // GET.
            new PageTask().execute(url, "get","");

        }
    }

    /**
     * Fetches the user's page off the main thread. Its onPostExecute, on the main thread, either
     * starts EmbedTask for a detected embed or collects results from the page itself.
     */
    class PageTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strArr) {
            // setThreadPolicy applies only to the thread that calls it, here the AsyncTask worker.
            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            String page = "";
            StrictMode.setThreadPolicy(threadPolicy);
            StringBuilder text = new StringBuilder("");
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(strArr[0]).openConnection();
                // Both connecting and each read wait at most 5500 ms before a
                // SocketTimeoutException, which ends the fetch with an empty page.
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestMethod(strArr[1].toUpperCase());
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                // This static setter changes the default for every HttpURLConnection created later
                // in the process, not only this one.
                HttpURLConnection.setFollowRedirects(true);
                int status = con.getResponseCode();
                boolean redirect = false;
                // HttpURLConnection does not follow a redirect that changes protocol, such as http
                // to https, so a 301, 302 or 303 answer is followed here by hand. Only one manual
                // hop is taken.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    // If the Location header is missing, new URL(null) throws
                    // MalformedURLException, which the outer IOException handler catches, and the
                    // page stays empty.
                    String newUrl = con.getHeaderField("Location");
                    // open the new connection again
                    con.disconnect();
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(strArr[1].toUpperCase());
                    // The redirected connection gets the same 5.5 s timeouts as the first.
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // POST writes strArr[2] as the body and joins response lines with no separator.
                // GET keeps a newline after each line, so patterns run over GET pages see the
                // original line breaks.
                if (strArr[1].toLowerCase().equals("post")) {
                    try {
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(strArr[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            text.append(line);
                        }
                        reader.close();
                        page = text.toString();
                    } catch (Exception ex) {
                        // Any failure while sending or reading, including the exception that
                        // getInputStream raises for an error status, leaves the page empty. The
                        // connection is still disconnected in finally.
                        page = "";
                    } finally {
                        con.disconnect();
                    }

                } else {
                    try {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            text.append(line).append("\n");
                        }
                        reader.close();
                        page = text.toString();
                    } catch (Exception ex) {
                        page = "";
                    } finally {
                        con.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns "" on every failure. An empty page then matches no pattern, and the chain
            // ends in showResults with a "No result" toast.
            return page;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // imagelist is replaced by every og:image in the page, and desc by og:description. The
            // extractors later add to, or overwrite, these values.
            html = result;
            imagelist = AppHelper.allMatches(html,"property=\"og:image\" content=\"([^\"]+)\"");
            desc=AppHelper.firstMatch(html,"property=\"og:description\" content=\"([^\"]+)\"");
            String ogType = AppHelper.firstMatch(html,"property=\"og:type\" content=\"([^\"]+)\"");

            // Each id is "" when its pattern is absent, and the branches below test them in a
            // fixed order, so the first embed found wins.
            String vineid = AppHelper.firstMatch(html,"vine\\.co\\/v\\/([^\\s\\/\\?\"]+)");
            String instaid = AppHelper.firstMatch(html,"instagram\\.com\\/p\\/((.+?))/");
            String vimeoid = AppHelper.firstMatch(html,"player\\.vimeo\\.com\\/([^\"]+)");
            String tumblrid = AppHelper.firstMatch(html,"(https:\\/\\/www\\.tumblr\\.com\\/video\\/[^\"']+)");
            String daily= AppHelper.firstMatch(html,"dailymotion\\.com\\/embed\\/video\\/([^\"\\']+)");
            // Pages whose og:type mentions video and whose first og:image is hosted on
            // media.tumblr.com fetch the /video/ link found in the page. Other video pages
            // are checked for embeds below.
            if (ogType.contains("video")) {
                // The size check guards get(0). Only a first og:image hosted on media.tumblr.com
                // sends a video-typed page to the /video/ link.
                if(imagelist.size()>0 && imagelist.get(0).toLowerCase().contains("media.tumblr.com")) {
                    web = AppHelper.firstMatch(html,"(https:\\/\\/www\\.tumblr\\.com\\/video\\/[^\"']+)");
                    new EmbedTask().execute(web, "get", "");
                } else {
                    if (!vineid.isEmpty()){
                        // embed page URL, assembled from pieces around the id
                        List < String > list = new ArrayList < String > ();
                        list.add("htt");
                        list.add("ps:");
                        list.add("//");
                        list.add("vin");
                        list.add("e");
                        list.add(".co");
                        list.add("/v/");
                        list.add("/");
                        list.add("em");
                        list.add("bed");
                        list.add("/");
                        list.add("sim");
                        list.add("ple");
                        web = list.get(0) + list.get(1) + list.get(2) + list.get(3) + list.get(4) + list.get(5) + list.get(6) + vineid + list.get(7) + list.get(8) + list.get(9) + list.get(10) + list.get(11) + list.get(12);
                        new EmbedTask().execute(web, "get", "");
                    } else if (!instaid.isEmpty()) {
                        web = "https://www.instagram.com/p/" + instaid + "/";
                        new EmbedTask().execute(web, "get", "");
                    } else if (!vimeoid.isEmpty()) {
                        web = "https://player.vimeo.com/" + vimeoid;
                        new EmbedTask().execute(web, "get", "");
                    } else if (!daily.isEmpty()){
                        web = "https://www.dailymotion.com/embed/video/" + daily;
                        new EmbedTask().execute(web, "get", "");
                    } else if (!imageLink.contains("ytimg")) {
                        // Same rule as in the extractors: show the results now when the activity
                        // is started, otherwise leave them for onResume.
                        if (active) {
                            if(counter != 5) {
                                counter += 1;
                            }
                            showResults();
                        } else {
                            resultsPending = true;
                        }
                    } else {
                        desc = "Sorry. you can't download video from youtube due to private policy of google play development agrements";
                        if (active) {
                            if(counter != 5) {
                                counter += 1;
                            }
                            showResults();
                        } else {
                            resultsPending = true;
                        }
                    }
                }

            } else {
                // Pages whose og:type does not mention video check the same embeds in the same
                // order, with a Tumblr /video/ link as a fifth option.
                if (!vineid.isEmpty()){
                    // embed page URL, assembled from pieces around the id
                    List < String > list = new ArrayList < String > ();
                    list.add("htt");
                    list.add("ps:");
                    list.add("//");
                    list.add("vin");
                    list.add("e");
                    list.add(".co");
                    list.add("/v/");
                    list.add("/");
                    list.add("em");
                    list.add("bed");
                    list.add("/");
                    list.add("sim");
                    list.add("ple");
                    web = list.get(0) + list.get(1) + list.get(2) + list.get(3) + list.get(4) + list.get(5) + list.get(6) + vineid + list.get(7) + list.get(8) + list.get(9) + list.get(10) + list.get(11) + list.get(12);
                    new EmbedTask().execute(web, "get", "");
                } else if (!instaid.isEmpty()) {
                    web = "https://www.instagram.com/p/" + instaid + "/";
                    new EmbedTask().execute(web, "get", "");
                } else if (!vimeoid.isEmpty()) {
                    web = "https://player.vimeo.com/" + vimeoid;
                    new EmbedTask().execute(web, "get", "");
                } else if (!daily.isEmpty()){
                    web = "https://www.dailymotion.com/embed/video/" + daily;
                    new EmbedTask().execute(web, "get", "");
                } else if (!tumblrid.isEmpty()){
                    // tumblrid already holds the full https URL, so it is used as is.
                    web = tumblrid;
                    new EmbedTask().execute(web, "get", "");
                } else{

                    // When no embed source is found, the page's own og:video is used, falling back
                    // to twitter:player:stream. Either may be empty, and showResults drops
                    // empty entries.
                    video =AppHelper.firstMatch(html,"property=\"og:video\" content=\"([^\"]+)\"");
                    if(video.isEmpty()){
                        videolist.add(AppHelper.firstMatch(html,"property=\"twitter:player:stream\" content=\"([^\"]+)\""));
                    } else {
                        videolist.add(video);
                    }

                    // For the thumbnail, a numbered media.tumblr.com image URL is preferred,
                    // with twitter:image:src as the fallback.
                    imageLink =AppHelper.firstMatch(html,"(http:\\/\\/[0-9]+\\.media\\.tumblr\\.com\\/.+?\\/tumblr[^\"]+)");
                    if(imageLink.isEmpty()){
                        imageLink =AppHelper.firstMatch(html,"name=\"twitter:image:src\" content=\"([^\"]+)\"");
                    }
                    // Appended after the og:image matches, and an empty value is removed later by
                    // showResults.
                    imagelist.add(imageLink);
                    if (active) {
                        if(counter != 5) {
                            counter += 1;
                        }
                        showResults();
                    } else {
                        resultsPending = true;
                    }

                }
            }
        }
    }


    /**
     * Performs the same fetch as PageTask for the embed URL in web. It differs only in
     * onPostExecute, which hands the page to one extractor.
     */
    class EmbedTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strArr) {
            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            String page = "";
            StrictMode.setThreadPolicy(threadPolicy);
            StringBuilder text = new StringBuilder("");
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(strArr[0]).openConnection();
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestMethod(strArr[1].toUpperCase());
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int status = con.getResponseCode();
                boolean redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    String newUrl = con.getHeaderField("Location");
                    // open the new connection again
                    con.disconnect();
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(strArr[1].toUpperCase());
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if (strArr[1].toLowerCase().equals("post")) {
                    try {
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(strArr[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            text.append(line);
                        }
                        reader.close();
                        page = text.toString();
                    } catch (Exception ex) {
                        page = "";
                    } finally {
                        con.disconnect();
                    }

                } else {
                    try {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            text.append(line).append("\n");
                        }
                        reader.close();
                        page = text.toString();
                    } catch (Exception ex) {
                        page = "";
                    } finally {
                        con.disconnect();
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return page;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The embed page replaces the first page, so the extractors match only against the
            // embed HTML.
            html = result;
             // The checks are plain substring tests on web, tried in this order. A URL that
             // matches none of them runs no extractor, so showResults is never reached and the
             // progress dialog stays open.
             if (web.contains("instagram.com")) {
                instagram();
            } else if (web.contains("tumblr")) {
                tumblr();
            } else if (web.contains("vine.co")) {
                vine();
            } else if (web.contains("vimeo.com")) {
                vimeo();
            } else if(web.contains("dailymotion.com")) {
                dailymotion();
            }

        }
    }

    /**
     * Shared end point of every scraping path. It tidies the three result lists, dismisses the
     * non-cancelable progress dialog and either opens the download dialog or shows a "no result"
     * toast. It must run on the main thread with the activity started, which is what the
     * active/resultsPending checks in the callers ensure.
     */
    void showResults() {

        // The extractors add whatever firstMatch returns, including empty matches. Both null and ""
        // entries are stripped here before the http filter runs.
        imagelist.removeAll(Arrays.asList(null,""));
        videolist.removeAll(Arrays.asList(null,""));
        m3u8list.removeAll(Arrays.asList(null,""));


        ArrayList<String> images = new ArrayList<String>();
        // Only entries that start with "http", in any letter case, are kept. Images are also
        // passed through AppHelper.unescape, while videos and streams are copied unchanged.
        if(imagelist.size()>0) {
            for (int i = 0; i < imagelist.size(); i++) {
                if (imagelist.get(i).toLowerCase().startsWith("http")) {
                    images.add(AppHelper.unescape(imagelist.get(i)));
                }
            }
        }
        imagelist = images;

        ArrayList<String> videos = new ArrayList<String>();

        for (int i = 0; i < videolist.size(); i++) {
            if (videolist.get(i).toLowerCase().startsWith("http")) {
                videos.add(videolist.get(i));
            }
        }
        videolist = videos;
        ArrayList<String> streams = new ArrayList<String>();

        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                streams.add(m3u8list.get(i));
            }
        }
        m3u8list = streams;
        // Dismissed before the dialog or toast, since the progress dialog cannot be cancelled by
        // the user.
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        // One non-empty list is enough. For example, a page with one thumbnail and no video still
        // opens the download dialog.
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            XvideonewDownloadDialog dialog = new XvideonewDownloadDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("imagelist", imagelist);
            args.putStringArrayList("videolist", videolist);
            args.putStringArrayList("m3u8list", m3u8list);
            // The description is cut to its first 200 characters before it goes into the dialog
            // arguments.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            args.putString("desc", desc);
            dialog.setArguments(args);
            // DialogFragment.show throws IllegalStateException once the fragment manager has saved
            // its state. The fallback commits an empty transaction with state loss allowed and
            // tries once more, and a second failure only shows a toast.
            try {
                dialog.show(fm, "fragment_info");
            }catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    dialog.show(fm, "fragment_info");
                }catch (Exception e2) {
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
        // Cleared once the activity is no longer visible, so later results are deferred through
        // resultsPending.
        active = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before onResume runs, so the pending check there sees true.
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Covers an intent whose sharedurl extra is still present on resume. After onCreate
            // has consumed it, the removed extra makes this a no-op.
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
        // Results that arrive while the activity is stopped only set resultsPending, so the dialog is
        // shown here on return instead of being committed to a fragment manager that has already
        // saved its state. The flag is static, so it is cleared before the call.
        if (active & resultsPending) {
            // Cleared before showResults, so a second onResume does not show the same results
            // again.
            resultsPending = false;
            showResults();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
