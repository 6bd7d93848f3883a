/*
 * Streams the video named by the "vid" extra in a VideoView with media controls, and shows a
 * buffering dialog until the player is prepared. onCreate creates the dialog before calling
 * playVideo, because both the prepared callback and the error path dismiss it; onDestroy dismisses
 * it again. If playback setup throws, the screen closes and AppHelper.openMedia is given the same
 * path. The download control builds a path under the folder from mBaseFolderPath and calls
 * DownloadHelper.startDownload. It stores the id in XvideoMainActivity.downloadid and closes the
 * screen.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.DownloadHelper;
import util.FileHelper;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class Xvideodplayer extends AppCompatActivity {
    Button downloader;

    /**
     * The buffering dialog of this screen; onPrepared closes it, or leaving the screen does.
     */
    ProgressDialog progressDialog;
    LinearLayout closeButton;
    /**
     * Empty until onCreate copies the "vid" extra; if that extra is missing, playVideo parses the
     * empty string.
     */
    String videoPath = "";
    VideoView videoView;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        setContentView(R.layout.dplayer);
        if (getSupportActionBar() != null) {
            // Enables the up arrow, which onOptionsItemSelected handles by finishing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        this.videoView = findViewById(R.id.videoView);
        this.closeButton = findViewById(R.id.btnclose);
        this.downloader = findViewById(R.id.download);
        if (getIntent().hasExtra("vid")) {
            this.videoPath = getIntent().getStringExtra("vid");
        }
        // The dialog must exist before playVideo runs, because its prepared listener and its catch
        // block both call dismiss on it.
        this.progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
        // Cancelable, so the user can close the dialog while the video is still preparing.
        this.progressDialog.setCancelable(true);
        playVideo();
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Xvideodplayer.this.finish();
            }
        });

        this.downloader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Xvideodplayer.this.getIntent().hasExtra("vid")) {
                    String url = Xvideodplayer.this.getIntent().getStringExtra("vid");
                    // The path is the base folder, then AppHelper.generatePrefix, then the file
                    // name that FileHelper.getFileName takes from the URL.
                    String fullPath = Xvideodplayer.this.mBaseFolderPath() + File.separator + AppHelper.generatePrefix() + FileHelper.getFileName(url);
                    // The id joins the shared static list, and the screen closes without waiting
                    // for the download.
                    XvideoMainActivity.downloadid.add(DownloadHelper.startDownload(Xvideodplayer.this, url, fullPath, true));
                    Toast.makeText(Xvideodplayer.this, "Download started ...", Toast.LENGTH_LONG).show();
                    Xvideodplayer.this.finish();
                    return;
                }
                Toast.makeText(Xvideodplayer.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only prepares the VideoView; playback starts later in the prepared callback, once the source
     * is ready.
     */
    private void playVideo() {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(this);
            // Anchoring to the VideoView places the controller over the video.
            mediaController.setAnchorView(this.videoView);
            Uri video = Uri.parse(this.videoPath);
            this.videoView.setMediaController(mediaController);
            this.videoView.setVideoURI(video);
            this.videoView.requestFocus();
            // Hiding the buffering dialog and starting playback both wait for this callback.
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    Xvideodplayer.this.progressDialog.dismiss();
                    Xvideodplayer.this.videoView.start();
                }
            });
        } catch (Exception exception) {
            // If setup throws, this screen closes and AppHelper.openMedia is tried with the same
            // path. A second failure is swallowed.
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + exception.toString());
            finish();
            try {
                AppHelper.openMedia(videoPath,  Xvideodplayer.this);
            }catch (Exception e){
                e.getStackTrace();
            }
        }
    }

    /**
     * A stored pref_dir other than "DEFAULT" is used as it is. Otherwise the external-storage path
     * with the resource folder name is built, created if absent and stored, so later calls reuse
     * it.
     */
    String mBaseFolderPath() {
        String path;
        if (!XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            path = XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(path).exists()) {
                // mkdir makes only the last segment and its result is ignored; the path is
                // returned either way.
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }
        return path;
    }

    protected void onDestroy() {
        super.onDestroy();
        // dismiss on an already closed dialog has no effect, so this covers both a finished buffer
        // and a screen left during buffering.
        this.progressDialog.dismiss();
    }

    public  boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate ends up here and closes the player.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
