/*
 * Lists the links a site screen found as rows and lets the user view or download each one.
 * onCreateView reads the arguments and addLinks builds one row per link. View starts
 * XvideovideoPlayer or Xvideoimageview with the link as an extra; Download calls download, which
 * checks storage permission and hands a Runnable to PermissionRequester. That Runnable resolves
 * the save folder with mBaseFolderPath, starts the download through DownloadHelper and records its
 * id in XvideoMainActivity.downloadid.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.DownloadHelper;
import util.FileHelper;
import util.PermissionRequester;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the description and every link a site screen found (arguments imagelist, videolist,
 * m3u8list and desc); each link can be viewed or downloaded into the save folder.
 */
public class XvideonewDownloadDialog extends DialogFragment {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    /**
     * Replaced on each download; the permission answer runs its granted or denied path.
     */
    PermissionRequester mPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newdownloaddialog, container, false);
        LinearLayout links = (LinearLayout) view.findViewById(R.id.links);
        ((TextView) view.findViewById(R.id.desc)).setText(getArguments().getString("desc", ""));
        // Rows appear videos first, then streams, then images, and numbering restarts per list,
        // e.g. Video 1, Video 2, Image 1.
        addLinks(inflater, links, getArguments().getStringArrayList("videolist"), "Video ", XvideovideoPlayer.class, "vid");
        addLinks(inflater, links, getArguments().getStringArrayList("m3u8list"), "Stream ", XvideovideoPlayer.class, "vid");
        addLinks(inflater, links, getArguments().getStringArrayList("imagelist"), "Image ", Xvideoimageview.class, "src");
        return view;
    }

    void addLinks(LayoutInflater inflater, LinearLayout links, ArrayList<String> list, String label, final Class<?> viewer, final String extra) {
        // A missing argument list adds no rows.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Final copy captured by both button listeners of this row.
            final String link = list.get(i);
            View row = inflater.inflate(R.layout.newdownloaddialog_item, links, false);
            ((TextView) row.findViewById(R.id.title)).setText(label + (i + 1));
            row.findViewById(R.id.btnview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), viewer);
                    // The extra is named vid for the player and src for the image viewer.
                    intent.putExtra(extra, link);
                    startActivity(intent);
                }
            });
            row.findViewById(R.id.btndownload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(link);
                }
            });
            links.addView(row);
        }
    }

    void download(final String link) {
        final Activity activity = getActivity();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Path is base folder, separator, generated prefix and the file name taken from
                // the link; the folder is resolved only when the Runnable runs.
                String path = mBaseFolderPath(activity) + File.separator + AppHelper.generatePrefix() + FileHelper.getFileName(link);
                // Download notifications are on unless the preference says otherwise.
                boolean notification = XvideoMainActivity.sharedPref.getBoolean(activity.getResources().getString(R.string.pref_notificationdownloader), true);
                XvideoMainActivity.downloadid.add(DownloadHelper.startDownload(activity, link, path, notification));
                Toast.makeText(activity, "Download started ...", Toast.LENGTH_LONG).show();
            }
        };
        mPermission = new PermissionRequester(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, r, CODE_REQUEST_PERMISSION_STORAGE);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asked through this fragment, so the answer comes back to onRequestPermissionsResult below
            // (the site screens that show this dialog hand no answer on).
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQUEST_PERMISSION_STORAGE);
        } else {
            // Already granted: the requester is called directly with the activity.
            mPermission.request(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_REQUEST_PERMISSION_STORAGE) {
            // An empty result, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermission.onGranted(getActivity());
            } else {
                mPermission.onDenied(getActivity());
            }
        }
    }

    /**
     * The stored pref_dir, or the foldername folder on external storage, which is then stored.
     */
    String mBaseFolderPath(Activity activity) {
        String path;
        // DEFAULT marks a folder that was never stored.
        if (!XvideoMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            path = XvideoMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(path).exists()) {
                // mkdir creates only the last directory, so its parent must already exist; the
                // result is not checked.
                new File(path).mkdir();
            }
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername);
            if (!new File(path).exists()) {
                new File(path).mkdir();
            }
            // Storing the default path makes the next call take the stored branch.
            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }
        return path;
    }
}
