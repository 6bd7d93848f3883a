/*
 * Reads a video page link from a shared intent, the clipboard or the text field, downloads that
 * page's HTML off the UI thread and pulls out a preview image, a description and direct .mp4
 * links, then hands them to a download dialog. Each trigger stores the link in url and calls
 * asynReadyToRun, which resets the result lists, extracts the first http(s) URL and starts
 * PageTask. When PageTask finishes, onPostExecute fills the lists and either shows them at once
 * or, while the activity is stopped, marks them pending for onResume; the static active flag, set
 * in onStart and cleared in onStop, decides which. onCreate also places a banner and counts toward
 * a shared interstitial ad, with the ad network chosen by the ads string resource.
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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold one lookup's state between the UI thread and PageTask: url is written by the
 * triggers, while videolist, imagelist, m3u8list and desc are cleared by asynReadyToRun, filled in
 * onPostExecute and filtered in showResults.
 */
public class Xvideodailymotion extends AppCompatActivity {
    EditText textField;
    Button paste;
    TextView example;
    String html = "";
    Button btnshow;
    String desc="";
    static int counter = 5;
    String url = "";
    ProgressDialog prgDialog;
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    /**
     * active is static and mirrors whether an instance of this activity is between onStart and
     * onStop; resultsPending records that a lookup finished while none was, so onResume can show
     * it later.
     */
    static boolean active = false;
    static boolean resultsPending = false;
    /**
     * Time of the last accepted tap on either button, from SystemClock.elapsedRealtime, shared so
     * both buttons are debounced together.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailymotion);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_dailymotion));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.daily)));
        }
        // The ads resource picks the banner network: "1" uses AdLoader, "2" a StartApp banner, "3"
        // a Facebook 320x50 banner; any other value places no banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try {
                Random rand = new Random();
                // nextInt(2) yields 0 or 1, so each branch is taken about half the time.
                int randomNum = rand.nextInt(2);
                switch (randomNum){
                    case 0:
                        AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        float dpWidth = AppHelper.toDp(metrics.widthPixels,this);
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")){
                            // With native ads on, the banner loads only when the screen width
                            // minus two 35 dp margins is under 280 dp. Example: 320 dp gives 250,
                            // so it loads; 360 dp gives 290, so it does not.
                            if (!(dpWidth-2*35>=280)){
                                AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                            }
                        }else{
                            AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                        }
                        break;
                }
            }catch (Exception e){
                // Any failure in the chosen branch falls back to a plain AdLoader load; a second
                // failure is swallowed.
                try {
                    AdLoader.load(this,(LinearLayout) findViewById(R.id.unitads));
                }catch (Exception e2){
                    e2.getStackTrace();
                }
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout linearLayout = (LinearLayout)findViewById(R.id.unitads);
                Banner banner=new Banner(this);
                linearLayout.addView(banner);
            }catch (Exception e){
                e.getStackTrace();
            }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                LinearLayout adContainer = (LinearLayout)findViewById(R.id.unitads);
                AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            }catch (Exception e){
                e.getStackTrace();
            }
        }
        example = (TextView) findViewById(R.id.example);
        // From API 24, fromHtml takes a mode flag; older releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://www.dailymotion.com/video/XXXX",Html.FROM_HTML_MODE_LEGACY));
        }else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> http://www.dailymotion.com/video/XXXX"));
        }
        textField = (EditText) findViewById(R.id.webobo);
        paste = (Button) findViewById(R.id.btndl);
        btnshow = (Button) findViewById(R.id.btnshow);
        this.prgDialog = new ProgressDialog(this);
        this.prgDialog.setCancelable(false);
        // Pressing the keyboard action with non-empty text starts a lookup without the 2 s
        // debounce; returning false lets the default editor action run as well.
        this.textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(!v.getText().toString().isEmpty()) {
                    url = UrlUtils.normalize(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    asynReadyToRun();
                }
                return false;
            }
        });
        paste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps within 2000 ms of the last accepted tap on either button are dropped, so
                // repeated taps don't start overlapping tasks.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The clipboard text is normalized into the field and then read back as url.
                textField.setText(UrlUtils.normalize(AppHelper.getClipboardText(Xvideodailymotion.this)));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });
        btnshow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Unlike the paste button, this reads the field as typed, normalizing it first.
                url = UrlUtils.normalize(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });
        /*
        once the counter reaches adsInterDisplay an interstitial ad (AdMob, StartApp or Facebook) is shown, otherwise the counter goes up
         */
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")){
            // XvideoMainActivity.counter is shared across screens: each opening of this activity
            // raises it until it equals adsInterDisplay. At that point, if the interstitial is
            // loaded it is shown and the counter resets to 0; otherwise a load is requested and
            // the counter stays put, so the next opening tries again.
            if (XvideoMainActivity.counter== XvideoMainActivity.adsInterDisplay){
                if(XvideoMainActivity.mInterstitialAd.isLoaded()){
                    XvideoMainActivity.counter=0;
                    XvideoMainActivity.mInterstitialAd.show();
                }else{
                    XvideoMainActivity.requestNewInterstitial();
                }
            }else{
                XvideoMainActivity.counter++;
            }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("2")){
            // The StartApp and Facebook branches follow the same counter rule, each with its own
            // ready check and load call.
            if (XvideoMainActivity.counter== XvideoMainActivity.adsInterDisplay){
                if (XvideoMainActivity.startAppAd.isReady()) {
                    XvideoMainActivity.counter=0;
                    XvideoMainActivity.startAppAd.showAd();
                }else{
                    XvideoMainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            }else{
                XvideoMainActivity.counter++;
            }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("3")){
            if (XvideoMainActivity.counter== XvideoMainActivity.adsInterDisplay){
                if (XvideoMainActivity.interstitialAdFB.isAdLoaded()) {
                    XvideoMainActivity.counter=0;
                    XvideoMainActivity.interstitialAdFB.show();
                }else{
                    XvideoMainActivity.interstitialAdFB.loadAd();
                }
            }else{
                XvideoMainActivity.counter++;
            }
        }
        // A link shared into the app arrives as the sharedurl extra; removing it after use keeps
        // the same check in onResume, which runs right after onCreate, from starting a second
        // lookup.
        if (this.getIntent().hasExtra("sharedurl")) {
            textField.setText(UrlUtils.normalize(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            getIntent().removeExtra("sharedurl");
        }
    }

    /**
     * Resets the previous lookup's results so they don't mix with the new one, hides the keyboard,
     * then validates url and starts PageTask. Callers show the progress dialog first; this method
     * dismisses it only on the invalid-URL path, and otherwise showResults does.
     */
    void asynReadyToRun(){
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        // The lookup uses the link each caller took from the field, cleaned.
        // This takes the first http or https URL up to whitespace or a quote. Without one, the
        // progress dialog is closed and no request is made.
        String regex = "(http(s)?:\\/\\/[^\\s\"']+)";
        if (AppHelper.firstMatch(url,regex).isEmpty()){
            if (prgDialog!=null && prgDialog.isShowing()){
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),"Please Check Url. if correct!",Toast.LENGTH_LONG).show();
        }else{
            // url is replaced by the extracted link, and PageTask receives it with method get and
            // an empty body.
            url = AppHelper.firstMatch(url,regex);
            new PageTask().execute(url,"get","");
        }
    }

    /**
     * Params are URL, HTTP method and request body; the result is the page text, or an empty
     * string when reading fails.
     */
    private class PageTask extends AsyncTask<String, String, String>{

        protected String doInBackground(String... params) {
            // StrictMode restrictions are lifted for this worker thread before the network calls.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String line = "";
            StringBuilder response = new StringBuilder("");
            try {
                URL obj = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection)obj.openConnection();
                // Connect and read each time out after 5500 ms; a timeout ends in the catch blocks
                // below and yields an empty result.
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestMethod(params[1].toUpperCase());
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                /*
                FOLLOW THE REDIRECT
                 */
                int status = con.getResponseCode();
                boolean redirect = false;
                // Only 301, 302 and 303 count as redirects; any other non-200 status is read as
                // is, and for error codes getInputStream throws, so the task returns an empty
                // string.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                // One hop is taken by hand to the Location header, with the same method and
                // headers; a further redirect from that URL is left to the new connection's own
                // following.
                if (redirect) {
                    String newUrl = con.getHeaderField("Location");
                    // open the new connection again
                    con.disconnect();
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(params[1].toUpperCase());
                    // The redirected connection gets the same 5500 ms timeouts as the first.
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // Just check if it is a post
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            response.append(line);
                        }
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        con.disconnect();
                    }
                } else {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((line = in.readLine()) != null) {
                            response.append(line).append("\n");
                        }
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        con.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;
            // Scraping runs in this order: og:image into imagelist, og:description into desc, then
            // mp4 links from the qualities JSON, with a whole-page search as the fallback.
            imagelist.add(AppHelper.firstMatch(html,"property=\"og:image\" content=\"([^\"]+)\""));
            desc = AppHelper.firstMatch(html,"property=\"og:description\" content=\"([^\"]+)\"");
            //利用 json 獲取 直鏈
            String s = AppHelper.firstMatch(html,"\"qualities\":((.+?))\\}\\]\\}");
            if (!s.isEmpty()){
                s+="}]}";
            }
            try {
                // Each key maps to an array of entries, and every entry whose url contains .mp4 is
                // kept, so in the example only b.mp4 is added. An empty or malformed capture makes
                // JSONObject throw JSONException, which skips straight to the fallback.
                JSONObject json = new JSONObject(s);
                for (int z = 0; z< json.length(); z++){
                    for(int y=0;y<json.getJSONArray(json.names().get(z).toString()).length();y++){
                        String link = json.getJSONArray(json.names().get(z).toString()).getJSONObject(y).getString("url");
                        if (link.contains(".mp4")){
                            videolist.add(link);
                        }
                    }
                }
            }catch (JSONException e){
                e.getStackTrace();
            }
            if (videolist.size()==0){
                videolist = AppHelper.allMatches(AppHelper.unescape(html),"\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\"");
                //we need to remove \ from string if its exist
                for (int i=0;i<videolist.size();i++){
                    videolist.set(i,videolist.get(i).replace("\\",""));
                }
            }
            // A fragment dialog shown after the activity has stopped can fail with a state-loss
            // exception, so while stopped the results wait in the fields for onResume.
            if (active){
                if (counter!=5){
                    counter+=1;
                }
                showResults();
            }else{
                resultsPending=true;
            }
        }
    }

    /*
    after matching link start dialog that show all link found
     */

    void showResults(){
        // Each list drops empty and null entries, then keeps only values starting with http in any
        // letter case; image URLs are also unescaped. An empty og:image match is dropped here.
        imagelist.removeAll(Arrays.asList("",null));
        videolist.removeAll(Arrays.asList("",null));
        m3u8list.removeAll(Arrays.asList("",null));
        ArrayList<String> images = new ArrayList<>();
        for (int z=0;z<imagelist.size();z++){
            if (imagelist.get(z).toLowerCase().startsWith("http")){
                images.add(AppHelper.unescape(imagelist.get(z)));
            }
        }
        imagelist = images;
        ArrayList<String> videos = new ArrayList<>();
        for (int z=0;z<videolist.size();z++){
            if (videolist.get(z).toLowerCase().startsWith("http")){
                videos.add(videolist.get(z));
            }
        }
        videolist = videos;
        ArrayList<String> streams = new ArrayList<>();
        for (int z=0;z<m3u8list.size();z++){
            if (m3u8list.get(z).toLowerCase().startsWith("http")){
                streams.add(m3u8list.get(z));
            }
        }
        m3u8list = streams;
        // The progress dialog opened by the caller is closed here whatever the outcome.
        if (prgDialog!=null && prgDialog.isShowing()){
            prgDialog.dismiss();
        }
        // The download dialog opens only if at least one list has an entry.
        if (videolist.size()<=0&&imagelist.size()<=0&&m3u8list.size()<=0){
            Toast.makeText(getApplicationContext(),"There is No result to show. please try Other Link!",Toast.LENGTH_LONG).show();
        }else{
            FragmentManager fm = getSupportFragmentManager();
            XvideonewDownloadDialog dialog = new XvideonewDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist",imagelist);
            bundle.putStringArrayList("videolist",videolist);
            bundle.putStringArrayList("m3u8list",m3u8list);
            // The description passed on is capped at 200 characters.
            if (desc.length()>200){
                desc = desc.substring(0,200);
            }
            bundle.putString("desc", desc);
            dialog.setArguments(bundle);
            try {
                dialog.show(fm, "fragment_info");
            }catch (Exception e){
                // If the first show throws, an empty transaction is committed with state loss
                // allowed and the show is retried once; a second failure ends in a toast.
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    dialog.show(fm, "fragment_info");
                }catch (Exception e2){
                    Toast.makeText(this,"something going wrong. please try again!",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared here so a lookup that finishes in the background sets resultsPending instead of
        // opening the dialog.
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
            // Picks up a sharedurl extra still present on the intent; onCreate removes the extra
            // after its own lookup, so this only fires if the extra is still there.
            if (this.getIntent().hasExtra("sharedurl")) {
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
        // Shows results that arrived while the activity was stopped, just once, because the flag
        // is cleared first.
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    //set the custom menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dailymotion_menu, menu);
        return true;
    }

    //set onclick event on custom menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the app page for the given package id through AppHelper.
            case R.id.go:
                AppHelper.openAppPage("com.dailymotion.dailymotion", getApplicationContext());
                return true;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
