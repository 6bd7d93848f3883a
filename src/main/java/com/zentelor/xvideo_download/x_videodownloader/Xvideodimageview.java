/*
 * Shows a full-screen image from the "src" extra with Picasso, and offers a close control and a
 * download control. A download tap builds a target path under the folder that mBaseFolderPath
 * resolves. It passes the URL and path to DownloadHelper.startDownload, adds the returned id to
 * the static XvideoMainActivity.downloadid list, and closes the screen. mBaseFolderPath reads and
 * may write XvideoMainActivity.sharedPref, so that preference object must already be set when a
 * download is tapped.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.DownloadHelper;
import util.FileHelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

public class Xvideodimageview extends AppCompatActivity {
    ImageView imagetoshow;
    LinearLayout closeButton;
    Button downloader;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The full-screen flag is set before setContentView. A failure here is caught, so the
            // screen still loads without the flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        setContentView(R.layout.dimageviewer);


        // Views are looked up only after setContentView, because before it findViewById finds
        // nothing.
        this.imagetoshow = findViewById(R.id.imagetoshow);
        this.closeButton = findViewById(R.id.btnclose);
        this.downloader = findViewById(R.id.download);

        try {
            if (getIntent().hasExtra("src")) {
                // Picasso loads the image asynchronously into the ImageView. Errors thrown while
                // the request is set up are caught below and ignored.
                Picasso.with(this).load(getIntent().getStringExtra("src")).into(this.imagetoshow);
            } else {
                // Without "src" the screen stays open and empty, and this toast is the only
                // feedback.
                Toast.makeText(this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Xvideodimageview.this.finish();
            }
        });

        this.downloader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The extra is read again from the intent at tap time; onCreate does not cache it.
                if (Xvideodimageview.this.getIntent().hasExtra("src")) {
                    String url = Xvideodimageview.this.getIntent().getStringExtra("src");
                    // The target is the base folder, then AppHelper's generatePrefix, then the name
                    // FileHelper.getFileName takes from the URL.
                    String fullPath = Xvideodimageview.this.mBaseFolderPath() + File.separator + AppHelper.generatePrefix() + FileHelper.getFileName(url);
                    // The id is appended to the shared static list. The screen then closes at once
                    // and does not wait for the download.
                    XvideoMainActivity.downloadid.add(DownloadHelper.startDownload(Xvideodimageview.this, url, fullPath, true));
                    Toast.makeText(Xvideodimageview.this, "Download started ...", Toast.LENGTH_LONG).show();
                    Xvideodimageview.this.finish();
                    return;
                }
                // Reached only when "src" is absent, because the branch above returns.
                Toast.makeText(Xvideodimageview.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * A stored pref_dir other than the sentinel "DEFAULT" wins. Otherwise the resource folder name
     * under external storage is used and saved into pref_dir. Example: with nothing stored,
     * getString returns "DEFAULT", the else branch builds and stores the path, and the next call
     * takes the first branch.
     */
    String mBaseFolderPath() {
        String path;
        if (!XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            path = XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(path).exists()) {
                // mkdir creates only the last path segment and its result is ignored, so the path
                // is returned even when the folder could not be made.
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            // apply writes to disk asynchronously, but the in-memory value changes at once, so an
            // immediate second call already sees the stored path.
            editor.apply();
        }
        return path;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // A home item, when shown, closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
