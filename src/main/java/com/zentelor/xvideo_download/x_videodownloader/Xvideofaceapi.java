/*
 * Turns a typed or pasted link into downloadable media. The link comes from the keyboard's action
 * key, the paste button (clipboard) or the show button; asynReadyToRun normalizes it, cuts it down
 * to its first http(s) URL, and PageTask fetches the page off the main thread. onPostExecute pulls
 * og:video, og:image and og:description from the HTML, or all quoted .mp4 links when og:video is
 * missing. showResults then filters the lists and opens XvideonewDownloadDialog. The lists, desc
 * and url are shared fields reset on each run, and active with resultsPending carries a fetch that
 * ends while the screen is stopped over to onResume.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Facebook downloader: fetches the page of the typed or pasted link and hands its
 * og:video, og:image and og:description (or, without og:video, its quoted .mp4 links) to
 * XvideonewDownloadDialog.
 */
public class Xvideofaceapi extends AppCompatActivity {
    EditText textField;
    Button paste;
    TextView example;
    /**
     * Last fetched page; empty text when the fetch failed.
     */
    String html = "";
    Button btnshow;
    String desc = "";
    /**
     * The link being fetched, narrowed to its first http(s) URL by asynReadyToRun.
     */
    String url = "";
    ProgressDialog prgDialog;
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    /**
     * True between onStart and onStop; decides whether onPostExecute may show the dialog at once.
     */
    boolean active = false;
    /**
     * Set when a fetch ends while the screen is stopped; onResume clears it and shows the results.
     */
    boolean resultsPending = false;
    /**
     * Elapsed-realtime time of the last accepted click, shared by paste and btnshow, so a click on
     * one also blocks the other for 2 s.
     */
    private long mLastClickTime = 0;
    // what differs between the screens of this flow (Xvideotweetapi sets its own)
    int layout = R.layout.facebook;
    int title = R.string.mn_facebook;
    int color = R.color.face;
    int menu = R.menu.facebook_menu;
    String exampleLink = "https://www.facebook.com/XXXX/videos/XXXX";
    String appPackage = "com.facebook.katana";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, title, color and example link come from the fields above, so this one onCreate
        // serves every screen that changes them.
        setContentView(layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(title));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, color)));
        }
        example = (TextView) findViewById(R.id.example);
        // Html.fromHtml(String, int) exists only from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + exampleLink, Html.FROM_HTML_MODE_LEGACY));
        } else {
            example.setText(Html.fromHtml("<b><font>Example:</font></b> " + exampleLink));
        }
        textField = (EditText) findViewById(R.id.webobo);
        paste = (Button) findViewById(R.id.btndl);
        btnshow = (Button) findViewById(R.id.btnshow);
        this.prgDialog = new ProgressDialog(this);
        // Not cancelable: it stays up until asynReadyToRun or showResults dismisses it.
        this.prgDialog.setCancelable(false);
        this.textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text is ignored; otherwise the key action starts a fetch, with no 2-second
                // guard.
                if (!v.getText().toString().isEmpty()) {
                    url = UrlUtils.normalize(v.getText().toString());
                    prgDialog.setMessage("Loading...");
                    prgDialog.show();
                    asynReadyToRun();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        paste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Debounce: with the last click at 10000 ms and this one at 11500 ms, 1500 < 2000
                // and the click is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The clipboard text is normalized before it is shown, so url equals the field's
                // text.
                textField.setText(UrlUtils.normalize(AppHelper.getClipboardText(Xvideofaceapi.this)));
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
                url = UrlUtils.normalize(textField.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
        });
    }

    void asynReadyToRun() {
        // Results of the previous run are cleared first so none of them reaches the next dialog.
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        // Hides the soft keyboard, if a view has focus, before the loading dialog covers the
        // screen.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Matches an http or https URL up to whitespace or a quote, so text with words around a
        // link yields only the link.
        String regex = "(http(s)?:\\/\\/[^\\s\"']+)";
        // No URL in the text: close the loading dialog and ask the user to check it; no request is
        // made.
        if (AppHelper.firstMatch(url, regex).isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            url = AppHelper.firstMatch(url, regex);
            // PageTask returns its result on the main thread in onPostExecute.
            new PageTask().execute(url);
        }
    }

    private class PageTask extends AsyncTask<String, String, String> {

        /**
         * Returns the page body with each line ended by a newline, or empty text when any step
         * fails: the inner catch returns "" and an IOException before reading leaves the builder
         * empty.
         */
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String line;
            StringBuilder response = new StringBuilder("");
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
                // 5.5 s limit for connecting and for each read.
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                // getResponseCode sends the request; a 301, 302 or 303 is then handled in the
                // branch below.
                int status = con.getResponseCode();
                // HttpURLConnection does not follow a redirect that changes protocol: one hop by hand.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    // A missing Location header makes new URL throw, and the IOException catch
                    // then returns empty text.
                    String newUrl = con.getHeaderField("Location");
                    con.disconnect();
                    // The new connection gets the same settings and is sent only when
                    // getInputStream is called below; a second redirect is not followed by hand.
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                }
                try {
                    // Decoded with the platform's default charset.
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((line = in.readLine()) != null) {
                        response.append(line).append("\n");
                    }
                    in.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    // Also runs after the return in the catch, so the connection is closed once
                    // reading has started.
                    con.disconnect();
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
            // Values taken from HTML attributes are unescaped (&amp; to &).
            videolist.add(AppHelper.unescape(AppHelper.firstMatch(html, "property=\"og:video\" content=\"([^\"]+)\"")));
            // The image link is not unescaped here; showResults unescapes it.
            imagelist.add(AppHelper.firstMatch(html, "property=\"og:image\" content=\"([^\"]+)\""));
            desc = AppHelper.unescape(AppHelper.firstMatch(html, "property=\"og:description\" content=\"([^\"]+)\""));
            // Removes an empty or null og:video match so the fallback below runs when the tag is
            // absent.
            videolist.removeAll(Arrays.asList("", null));
            if (videolist.size() == 0) {
                // Fallback: every quoted string that starts with http and contains .mp4, with or
                // without text after it, taken from the unescaped page; the list is replaced, not
                // appended to.
                videolist = AppHelper.allMatches(AppHelper.unescape(html), "\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\"");
                // links inside scripts have their slashes escaped
                for (int i = 0; i < videolist.size(); i++) {
                    // Removing every backslash turns an escaped a\/b.mp4 into a/b.mp4.
                    videolist.set(i, videolist.get(i).replace("\\", ""));
                }
            }
            // A dialog shown after onStop risks a state loss: onResume shows it then.
            if (active) {
                showResults();
            } else {
                resultsPending = true;
            }
        }
    }

    /**
     * Keeps only entries that start with http in any case, unescaping images, then dismisses the
     * loader and either shows a toast or opens the dialog with all three lists and desc.
     */
    void showResults() {
        imagelist.removeAll(Arrays.asList("", null));
        videolist.removeAll(Arrays.asList("", null));
        m3u8list.removeAll(Arrays.asList("", null));
        ArrayList<String> images = new ArrayList<>();
        for (int z = 0; z < imagelist.size(); z++) {
            // Lowercased first, so a link starting with HTTP also passes.
            if (imagelist.get(z).toLowerCase().startsWith("http")) {
                images.add(AppHelper.unescape(imagelist.get(z)));
            }
        }
        imagelist = images;
        ArrayList<String> videos = new ArrayList<>();
        for (int z = 0; z < videolist.size(); z++) {
            if (videolist.get(z).toLowerCase().startsWith("http")) {
                videos.add(videolist.get(z));
            }
        }
        videolist = videos;
        ArrayList<String> streams = new ArrayList<>();
        for (int z = 0; z < m3u8list.size(); z++) {
            if (m3u8list.get(z).toLowerCase().startsWith("http")) {
                streams.add(m3u8list.get(z));
            }
        }
        m3u8list = streams;
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        // The dialog opens only when at least one list holds a link.
        if (videolist.size() <= 0 && imagelist.size() <= 0 && m3u8list.size() <= 0) {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            XvideonewDownloadDialog dialog = new XvideonewDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist", imagelist);
            bundle.putStringArrayList("videolist", videolist);
            bundle.putStringArrayList("m3u8list", m3u8list);
            // A 350-character description is cut to its first 200 characters before it goes into
            // the bundle.
            if (desc.length() > 200) {
                desc = desc.substring(0, 200);
            }
            bundle.putString("desc", desc);
            dialog.setArguments(bundle);
            // show can throw once the state is saved; the retry first commits an empty transaction
            // that allows state loss, and a second failure only shows a toast.
            try {
                dialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    dialog.show(fm, "fragment_info");
                } catch (Exception e2) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A fetch that finishes from here on is held back until onResume.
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
        // onResume follows onStart, so active is true here; resultsPending is cleared before
        // showing so the same results appear once.
        if (active & resultsPending) {
            resultsPending = false;
            showResults();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // this.menu is the menu resource field, which the parameter of the same name shadows.
        getMenuInflater().inflate(this.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.go:
                // Opens the page of the app in appPackage through AppHelper.
                AppHelper.openAppPage(appPackage, getApplicationContext());
                return true;
            case android.R.id.home:
                // Hides the keyboard before the screen closes.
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
}
