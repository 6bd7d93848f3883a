/*
 * Lets the user paste or type a post link, downloads that page's HTML, and pulls the og:video and
 * og:image URLs, a caption and, when the pref_usernamesaved preference is on, an author name and
 * avatar out of it with regular expressions. Control runs from the clipboard check, the paste
 * button or the keyboard action into asynReadyToRun, then HtmlLoader, then waitingAction, which
 * shows the result and binds the save, repost and copy buttons. Save and repost go through a
 * storage permission request into downloader, which starts either SaveDownloader, RepostDownloader
 * or a system download. Repost then hands the file to the app with package com.instagram.android
 * through mediaShare. The static active flag, plus resultsPending, shareToInstagram and
 * savedSuccess, let a task that finishes while the activity is stopped leave its result for
 * onResume.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.PermissionRequester;
import util.AppHelper;
import util.DownloadHelper;
import util.UrlUtils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Activity whose fields hold the current post's extracted data and the target files, shared
 * between the click listeners and the background tasks.
 */
public class Xvideoinstarepost_1 extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance: onStart sets it true and onStop sets it false.
     * Task callbacks read it to decide whether to act at once or leave a flag for onResume.
     */
    static boolean active = false;
    /**
     * Request code given to each PermissionRequester and matched again in
     * onRequestPermissionsResult. Save and repost both use it, so only mPermission tells the two
     * requests apart.
     */
    final int REQUEST_WRITE_STORAGE = 1988;

    ImageView guide, imageShow, playericon, userprofilei;
    /**
     * Stays false until the first onResume, so that first resume skips the clipboard check
     * onCreate has just made; every later resume re-reads the clipboard.
     */
    boolean resumedBefore = false;

    ProgressDialog prgDialog;

    Button save, repost, copyCaption, paste;
    EditText editText;
    TextView textview, userprofilen;
    LinearLayout framelayout, screenframe;
    CardView cardviewtextview;

    /**
     * Time of the last accepted paste tap, read by the paste button's debounce.
     */
    long mLastClickTime = 0;

    // share variables
    static boolean resultsPending = false;
    /**
     * Set by RepostDownloader and SaveDownloader when they finish while the activity is stopped;
     * onResume clears them and shows the share or the toast then.
     */
    boolean shareToInstagram = false, savedSuccess = false;
    /**
     * temp is RepostDownloader's target and carries the "tempfile@" prefix so removeTemporary can
     * delete it later; savedUserName is SaveDownloader's target.
     */
    File temp, savedUserName;

    // cacher
    String html, url = "", username = "", userimg = "";
    /**
     * Set by HtmlLoader and read by waitingAction and the button tasks; an empty string means that
     * part was not found on the page.
     */
    String video, image, caption;
    Uri downloadUri;
    PermissionRequester mPermission;
    ClipboardManager clipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instarepost_1);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_instarepost));
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }

        // #ads
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random rand = new Random();
                // n is 0 or 1 with equal chance. On 0 the banner always loads; on 1 it depends on
                // screen width and the admobNative setting.
                int n = rand.nextInt(2);
                switch (n) {
                    case 0:
                        AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        float dpWidth = AppHelper.toDp(displayMetrics.widthPixels, this);
                        // Worked example: a 360 dp wide screen gives adsWidth 290, and with
                        // admobNative "on" that is at least 280, so nothing loads. A 320 dp screen
                        // gives 250, so the banner loads.
                        float adsWidth = dpWidth - 70;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // wide screens get no banner here
                            if (!(adsWidth >= 280)) {
                                AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                            }
                        } else {
                            AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                        }
                        break;
                }
            } catch (Exception e) {
                try {
                    AdLoader.load(this, (LinearLayout) findViewById(R.id.unitads));
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // The StartApp SDK is initialised before its Banner is built and added to the same
                // container.
                StartAppSDK.init(this, StartAppIds.appId, true);
                Banner banner = new Banner(this);
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                adContainer.addView(banner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                AdView adView = new AdView(this, FacebookAdIds.bannerId, AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        guide = (ImageView) findViewById(R.id.guide);
        imageShow = (ImageView) findViewById(R.id.imageshow);
        playericon = (ImageView) findViewById(R.id.playericon);
        userprofilei = (ImageView) findViewById(R.id.userprofilei);
        save = (Button) findViewById(R.id.save);
        repost = (Button) findViewById(R.id.repost);
        copyCaption = (Button) findViewById(R.id.copycaption);
        paste = (Button) findViewById(R.id.paste);
        editText = (EditText) findViewById(R.id.edittext);
        textview = (TextView) findViewById(R.id.textview);
        userprofilen = (TextView) findViewById(R.id.userprofilen);
        cardviewtextview = (CardView) findViewById(R.id.cardviewtextview);
        framelayout = (LinearLayout) findViewById(R.id.framelayout);
        screenframe = (LinearLayout) findViewById(R.id.screenframe);

        // One dialog serves page loads and downloads alike. It cannot be cancelled, so it stays up
        // until waitingAction, the empty-url branch of asynReadyToRun or a downloader's
        // onPostExecute dismisses it.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        // On launch any non-empty clipboard shows the dialog and starts a load. Text without
        // "instagram.com" leaves result empty, and if the extracted url comes back empty,
        // asynReadyToRun dismisses the dialog and shows a toast.
        if (!AppHelper.getClipboardText(Xvideoinstarepost_1.this).isEmpty()) {
            prgDialog.setMessage("Loading ...");
            prgDialog.show();

            String result = "";
            if (AppHelper.getClipboardText(Xvideoinstarepost_1.this).contains("instagram.com")) {
                result = AppHelper.getClipboardText(Xvideoinstarepost_1.this);
            }
            url = UrlUtils.extractUrl(result);
            asynReadyToRun();
        }

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                // The time is stored only for accepted taps, so each accepted tap opens a new 2000
                // ms window. For example, taps at 10000, 11500 and 12100 ms: the first and third
                // run and the second is dropped.
                mLastClickTime = SystemClock.elapsedRealtime();
                // The clipboard fills the field only when it is empty, so a link the user typed
                // wins over the clipboard.
                if (editText.getText().toString().isEmpty()) {
                    String result = "";
                    if (AppHelper.getClipboardText(Xvideoinstarepost_1.this).contains("instagram.com")) {
                        result = AppHelper.getClipboardText(Xvideoinstarepost_1.this);
                    }
                    editText.setText(result);
                }
                if (!editText.getText().toString().isEmpty()) {
                    // urlCheck only decides between loading and the error toast; the url field is
                    // extracted again from the same text below.
                    String urlCheck = UrlUtils.extractUrl(editText.getText().toString());

                    if (!urlCheck.isEmpty()) {
                        prgDialog.setMessage("Loading ...");
                        prgDialog.show();

                        url = UrlUtils.extractUrl(editText.getText().toString());

                        asynReadyToRun();
                    } else {
                        Toast.makeText(Xvideoinstarepost_1.this, "Incorrect URL. please try to type Correct URL", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry, try to copy share post from Instagram and back.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same load path for the keyboard's action key, without the paste debounce. Returning
        // false leaves the default editor handling in place.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!v.getText().toString().isEmpty()) {
                    String urlCheck = UrlUtils.extractUrl(v.getText().toString());

                    if (!urlCheck.isEmpty()) {
                        prgDialog.setMessage("Loading ...");
                        prgDialog.show();

                        url = UrlUtils.extractUrl(v.getText().toString());

                        asynReadyToRun();
                    } else {
                        Toast.makeText(Xvideoinstarepost_1.this, "Incorrect URL. please try to type Correct URL", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        //begin code to fast action setup clipboard
        if (resumedBefore) {
            if (AppHelper.getClipboardText(Xvideoinstarepost_1.this).contains("instagram.com")) {
                prgDialog.setMessage("Loading ...");
                prgDialog.show();
                String result = "";
                if (AppHelper.getClipboardText(Xvideoinstarepost_1.this).contains("instagram.com")) {
                    result = AppHelper.getClipboardText(Xvideoinstarepost_1.this);
                }
                url = UrlUtils.extractUrl(result);
                asynReadyToRun();
            }
        } else {
            resumedBefore = true;
        }
        // end code to fast action clipboard

        if (active) {
            if (shareToInstagram) {
                shareToInstagram = false;
                try {
                    // temp was set by downloader before RepostDownloader started, so it names the
                    // file that task wrote.
                    mediaShare(Uri.fromFile(temp));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "please make sure you have Instagram in your phone.", Toast.LENGTH_LONG).show();
                }
            } else if (savedSuccess) {
                savedSuccess = false;
                try {
                    Toast.makeText(getApplicationContext(), "Saved successful.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
                }
            }

            if (resultsPending) {
                resultsPending = false;
                waitingAction();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Clears the previous post's media and caption first, so a fetch that finds nothing cannot
     * show stale values. Callers set url and usually show the dialog before calling.
     */
    void asynReadyToRun() {
        video = "";
        image = "";
        caption = "";

        // Hide keyboard
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        if (!url.isEmpty()) {
            editText.setText(url);
            url = AppHelper.firstMatch(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            // The three arguments are read by HtmlLoader.doInBackground as the URL, the request
            // method and the request body.
            new HtmlLoader().execute(url, "get", "");
        } else {
            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            Toast.makeText(this, "PLease Check URL is Correct.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread after HtmlLoader finishes, either straight from onPostExecute or later
     * from onResume when the result arrived while the activity was stopped.
     */
    void waitingAction() {
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Replacing the clip with empty text stops onResume from loading the same link again.
            ClipData clip = ClipData.newPlainText("", "");
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("");
        }

        // With neither URL found, only a toast is shown. The buttons keep whatever listeners an
        // earlier successful load gave them, or none at all.
        if (video.isEmpty() && image.isEmpty()) {
            Toast.makeText(getApplicationContext(), "please try again!", Toast.LENGTH_LONG).show();
        } else {
            guide.setVisibility(View.GONE);
            framelayout.setVisibility(View.VISIBLE);

            // The preview always uses the og:image URL, also for video posts; playericon marks the
            // video case.
            Picasso.with(getApplicationContext()).load(image).into(imageShow);

            cardviewtextview.setVisibility(View.VISIBLE);
            textview.setText(caption);

            // With the preference off, the author strip is hidden. That strip is also the overlay
            // the downloaders draw onto saved images.
            if (XvideoMainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
                // userimg is empty when the parse in HtmlLoader failed, so the avatar is loaded
                // only when it looks like a URL.
                if (userimg.startsWith("http")) {
                    try {
                        Picasso.with(getApplicationContext()).load(userimg).into(userprofilei);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                userprofilen.setText(username);
            } else {
                screenframe.setVisibility(View.GONE);
            }

            // Listeners are replaced on each successful load. The tasks read the video and image
            // fields when they run, so they always act on the latest post.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // A video URL takes precedence; the image is downloaded only when the
                            // post has no video.
                            if (!video.isEmpty()) {
                                downloader(video, "stored");
                            } else {
                                downloader(image, "stored");
                            }
                        }
                    };

                    // The task runs from onGranted after the permission result. mPermission is
                    // overwritten on each tap, so the callback acts on the last request made.
                    mPermission = new PermissionRequester(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, task, REQUEST_WRITE_STORAGE);
                    mPermission.request(Xvideoinstarepost_1.this);
                }
            });

            repost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            if (!video.isEmpty()) {
                                downloader(video, "temporary");
                            } else {
                                downloader(image, "temporary");
                            }
                        }
                    };

                    mPermission = new PermissionRequester(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, task, REQUEST_WRITE_STORAGE);
                    mPermission.request(Xvideoinstarepost_1.this);
                }
            });

            copyCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.copyToClipboard(Xvideoinstarepost_1.this, caption);
                    Toast.makeText(getApplicationContext(), "Text Copied!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The url parameter shadows the field of the same name. "stored" saves into the base folder,
     * "temporary" downloads for sharing. Leftover tempfile@ files are removed on every call, for
     * saves as well.
     */
    void downloader(String url, String action) {
        // remove temporary files
        try {
            removeTemporary(mBaseFolderPath());
        } catch (Exception e) {
            e.getStackTrace();
        }
        // end

        downloadUri = Uri.parse(url);
        if (action.contains("stored")) {
            // Target name is the base folder, a prefix from AppHelper.generatePrefix and the
            // extension taken from the URL.
            String path = mBaseFolderPath() + File.separator +
                    AppHelper.generatePrefix() + UrlUtils.fileExtension(url);
            // With the preference on, the file is fetched by SaveDownloader so the author overlay
            // can be drawn onto images. Otherwise a system download is started, and its id is kept
            // in XvideoMainActivity.downloadid. The notification setting defaults to true.
            if (XvideoMainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
                savedUserName = new File(path);
                new SaveDownloader().execute(url);
            } else {
                boolean notification = XvideoMainActivity.sharedPref.getBoolean(
                        getResources().getString(R.string.pref_notificationdownloader),
                        true);
                XvideoMainActivity.downloadid.add(
                        DownloadHelper.startDownload(this, url, path, notification)
                );
            }
            Toast.makeText(this, "Download started ...", Toast.LENGTH_LONG).show();
        } else if (action.equals("temporary")) {
            // The "tempfile@" prefix is what removeTemporary matches, so this file is deleted on
            // the next downloader call.
            temp = new File(mBaseFolderPath() + File.separator + "tempfile@" + AppHelper.generatePrefix() + UrlUtils.fileExtension(url));

            new RepostDownloader().execute(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.instagram_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow hides the keyboard before finishing, so it does not stay open over the
        // previous screen.
        if (id == android.R.id.home) {
            // Hide keyboard
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            finish();
            return true;
        }
        if (id == R.id.go) {
            // Opens the app page for the package com.instagram.android.
            AppHelper.openAppPage("com.instagram.android", this.getApplicationContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the file to com.instagram.android with ACTION_SEND. Callers catch the exception thrown
     * when no activity can take the intent and turn it into a toast.
     */
    void mediaShare(Uri mediaUri) {
        Intent share = new Intent(Intent.ACTION_SEND, Uri.parse(String.valueOf(mediaUri)));
        Uri uri;

        String pathName = mediaUri.getPath();
        File newFile = new File(pathName);

        // From Android N onward, file URIs cannot be passed to another app, so a FileProvider
        // content URI is built. Its authority, packageName + ".provider", must match a provider
        // declared for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(Xvideoinstarepost_1.this, getApplicationContext().getPackageName() + ".provider", newFile);
        } else {
            uri = Uri.fromFile(newFile);
        }

        // The MIME type is picked from the file path. A path that is neither video nor image
        // starts no intent and shows nothing.
        if (AppHelper.isVideo(mediaUri.getPath())) {
            share.setDataAndType(uri, "video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setPackage("com.instagram.android");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any flags already set; the read grant lets the receiving app
                // open the content URI.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(share);
        } else if (AppHelper.isImage(mediaUri.getPath())) {
            share.setDataAndType(uri, "image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setPackage("com.instagram.android");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(share);
        }
    }

    /**
     * Deletes only plain files directly in the folder whose names start with "tempfile@";
     * subfolders are untouched. listFiles returns null for a missing folder, which the null check
     * turns into doing nothing.
     */
    void removeTemporary(String path) {
        File directory = new File(path);
        File [] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (file.getName().startsWith("tempfile@")) {
                        file.delete();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Either outcome is handed to mPermission on the main thread after 500 ms;
                    // mPermission is the requester from the most recent save or repost tap.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.onGranted(Xvideoinstarepost_1.this);
                        }
                    }, 500);
                } else {
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.onDenied(Xvideoinstarepost_1.this);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * "DEFAULT" marks an unset folder preference. The first call builds the external storage
     * folder and stores its path, so later calls take the first branch. mkdir creates only the
     * last path level, and the path is returned even if mkdir fails.
     */
    String mBaseFolderPath() {
        String baseDir;
        if (!XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")) {
            baseDir = XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            if (!new File(baseDir).exists()) {
                new File(baseDir).mkdir();
            }
        } else {
            baseDir =  Environment.getExternalStorageDirectory()
                    + File.separator
                    + getResources().getString(R.string.foldername);
            if (!new File(baseDir).exists()) {
                new File(baseDir).mkdir();
            }
            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), baseDir);
            editor.apply();
        }

        return baseDir;
    }

    // Captures the view's drawing cache, used as the overlay drawn onto saved images
    public Bitmap getBitmapOfRootView(View v) {
        // Turning the cache off first discards the old capture, so the returned bitmap shows the
        // view as it is now.
        v.setDrawingCacheEnabled(false);
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }

    /**
     * Draws the overlay at the bottom-left of the picture: a 1080 px tall image with a 200 px tall
     * overlay gets it from y = 880. The result is re-encoded as JPEG at quality 40 and overwrites
     * the file. Canvas needs a mutable bitmap, which is why callers decode with inMutable set.
     */
    public void createImage(Bitmap overlay, Bitmap bitmap, File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A view that gives no drawing cache leaves the picture as it was downloaded.
        if (bitmap != null && overlay != null) {
            Canvas canvas = new Canvas(bitmap);
            int left = 0;
            int top = canvas.getHeight()- overlay.getHeight();
            canvas.drawBitmap(overlay, left, top, null);
            bitmap.compress(Bitmap.CompressFormat.JPEG,40 ,stream);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(stream.toByteArray());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one URL into temp for reposting, then shares it at once or leaves shareToInstagram
     * for onResume. It shares the activity's progress dialog.
     */
    private class RepostDownloader extends AsyncTask<String, String, String> {
        Bitmap overlay;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //close the progress dialog
            if(prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            // doInBackground returns "done" on success and an empty string after an IOException.
            if (result.equals("done")) {
                if (active) {
                    try {
                        mediaShare(Uri.fromFile(temp));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "please make sure you have Instagram in your phone.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    shareToInstagram = true;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            //show the loading message to user while downloading
            prgDialog.setMessage("Loading ... " + values[0] + "%");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Loading...");
            // Views are read on the UI thread only: the overlay is taken here, before the download.
            overlay = getBitmapOfRootView(screenframe);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String fullpath = "";

            try {
                URL url = new URL(f_url[0]);
                URLConnection urlc = url.openConnection();
                // The whole body is buffered in memory and only written to disk after the loop
                // ends.
                InputStream input = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                urlc.connect();
                byte data[] = new byte[1024];
                long total = 0;
                Integer currentProgress;

                int lengthOfFile = urlc.getContentLength();


                //following while loop is the indication of progress bar.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    // Percentage from bytes read over Content-Length: 512000 of 1024000 bytes
                    // gives 50.
                    currentProgress = (int) ((double) total / lengthOfFile * 100);
                    publishProgress("" + currentProgress);
                    output.write(data, 0, count);
                }

                //after closing the progress we save to our directory ..


                output.close();
                input.close();
                byte[] response = output.toByteArray();

                FileOutputStream fos = new FileOutputStream(temp);
                fos.write(response);
                fos.close();

                // Only images get the overlay; videos are saved exactly as downloaded.
                if (AppHelper.isImage(temp.getPath())) {
                    if(XvideoMainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath(), options);
                        createImage(overlay, bitmap, temp);
                    }
                }

            }

            catch (IOException e) {
                return fullpath;
            }

            return "done";
        }
    }

    /**
     * Same download as RepostDownloader, but it writes to savedUserName in the base folder and
     * reports success with a toast, now or through savedSuccess in onResume.
     */
    private class SaveDownloader extends AsyncTask<String, String, String> {
        Bitmap overlay;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //close the progress dialog
            if(prgDialog != null && prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            if (result.equals("done")) {
                if (active) {
                    try {
                        Toast.makeText(getApplicationContext(), "Saved successful.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    savedSuccess = true;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            //show the loading message to user while downloading
            prgDialog.setMessage("Loading ... " + values[0] + "%");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage("Loading...");
            // Views are read on the UI thread only: the overlay is taken here, before the download.
            overlay = getBitmapOfRootView(screenframe);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String fullpath = "";

            try {
                URL url = new URL(f_url[0]);
                URLConnection urlc = url.openConnection();
                InputStream input = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                urlc.connect();
                byte data[] = new byte[1024];
                long total = 0;
                Integer currentProgress;

                int lengthOfFile = urlc.getContentLength();


                //following while loop is the indication of progress bar.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    // Same progress formula as in RepostDownloader, published once per 1024-byte
                    // chunk.
                    currentProgress = (int) ((double) total / lengthOfFile * 100);
                    publishProgress("" + currentProgress);
                    output.write(data, 0, count);
                }

                //after closing the progress we save to our directory ..


                output.close();
                input.close();
                byte[] response = output.toByteArray();

                FileOutputStream fos = new FileOutputStream(savedUserName);
                fos.write(response);
                fos.close();

                // As with reposts, the author overlay is drawn only onto images and only with the
                // preference on.
                if (AppHelper.isImage(savedUserName.getPath())) {
                    if(XvideoMainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(savedUserName.getAbsolutePath(), options);
                        createImage(overlay, bitmap, savedUserName);
                    }
                }

            }

            catch (IOException e) {
                return fullpath;
            }

            return "done";
        }
    }

    /**
     * Fetches the page on a background thread, then extracts the post data on the UI thread and
     * passes control to waitingAction.
     */
    private class HtmlLoader extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;

            video = "";
            image = "";

            // Each value is the content attribute of the first matching meta tag, unescaped by
            // AppHelper.unescape.
            video = AppHelper.unescape(AppHelper.firstMatch(html, "property=\"og:video\" content=\"([^\"]+)\""));
            image = AppHelper.unescape(AppHelper.firstMatch(html, "property=\"og:image\" content=\"([^\"]+)\""));

            if (XvideoMainActivity.sharedPref.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
                try {
                    // Takes the text inside the first parentheses of og:description; for example
                    // "(@abc)" gives "@abc". substring(1) then drops the first character, so the
                    // avatar pattern looks for "abc". An empty name makes substring throw, and the
                    // catch clears both fields.
                    username = AppHelper.firstMatch(html, "property=\"og:description\" content=\".+?\\(([^\"]+)\\).+?\"");
                    if (username.length() < 1) {
                        username = "";
                    }
                    userimg = AppHelper.firstMatch(html, "\"([^\"]+)\", \"username\": \"" + username.substring(1) + "\"");
                } catch (Exception e) {
                    username = "";
                    userimg = "";
                }
            }
            caption = StringEscapeUtils.unescapeJava(AppHelper.firstMatch(html, "\"text\": \"([^\"]+)\""));

            // Spaces are stripped before the check, so a value of only spaces also hides the play
            // icon.
            if(video.replaceAll(" ","").isEmpty()) {
                playericon.setVisibility(View.GONE);
            } else {
                playericon.setVisibility(View.VISIBLE);
            }

            if (active) {
                // Each load while active raises the counter until it equals adsInterDisplay. A
                // ready interstitial is then shown and the counter reset to 0. Otherwise another
                // is requested and the counter stays, so the next load tries again. With
                // adsInterDisplay 3, the fourth load shows the ad.
                if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
                    if (XvideoMainActivity.counter == XvideoMainActivity.adsInterDisplay) {
                        if (XvideoMainActivity.mInterstitialAd.isLoaded()) {
                            XvideoMainActivity.counter = 0;
                            XvideoMainActivity.mInterstitialAd.show();
                        } else {
                            // request another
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
                            // request another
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
                            // request another
                            XvideoMainActivity.interstitialAdFB.loadAd();
                        }
                    } else {
                        XvideoMainActivity.counter++;
                    }
                }

                waitingAction();
            } else {
                // The result waits in the fields until onResume sees resultsPending and calls
                // waitingAction.
                resultsPending = true;
            }
        }

        @Override
        protected String doInBackground(String... p) {
            HttpURLConnection urlConnection = null;
            String result = "";

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder sb = new StringBuilder("");
            try {
                // redirect trigger
                URL url = new URL(p[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 5500 ms; a timeout surfaces as an
                // IOException and ends with an empty result.
                urlConnection.setReadTimeout(5500);
                urlConnection.setConnectTimeout(5500);
                urlConnection.setRequestMethod(p[1].toUpperCase());

                // A desktop browser User-Agent is sent, so the server returns its regular HTML
                // page with the meta tags parsed above.
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                // This static setter changes the default for every HttpURLConnection in the
                // process, not just this one.
                HttpURLConnection.setFollowRedirects(true);

                int status = urlConnection.getResponseCode();
                boolean redirect = false;
                // normally, 3xx is redirect
                if (status != HttpURLConnection.HTTP_OK) {
                    // HttpURLConnection does not follow redirects that switch protocol, such as
                    // http to https, so 301, 302 and 303 are followed by hand here. Only one hop
                    // is taken.
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlConnection.setRequestMethod(p[1].toUpperCase());

                    urlConnection.setReadTimeout(5500);
                    urlConnection.setConnectTimeout(5500);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    urlConnection.setUseCaches(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // POST writes the body and joins response lines without separators; GET keeps a
                // newline after each line.
                if (p[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.writeBytes(p[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                        String inputLine;
                        while ((inputLine = br.readLine()) != null) {
                            sb.append(inputLine);
                        }
                        br.close();
                    } catch (Exception e) {
                        // A failure while sending or reading returns the empty result at once; the
                        // finally block still disconnects.
                        return result;
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                        String inputLine;
                        while ((inputLine = br.readLine()) != null) {
                            sb.append(inputLine).append("\n");
                        }
                        br.close();
                    } catch (Exception e) {
                        return result;
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException e) {
                // An IOException before the body is read falls through, and the empty builder
                // becomes the result.
                e.printStackTrace();
            }

            result = sb.toString();
            return result;
        }
    }
}
