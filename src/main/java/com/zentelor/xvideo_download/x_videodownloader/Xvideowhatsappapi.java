/*
 * Lists the files saved in the hidden .Statuses folder under external storage, once the
 * write-storage permission is granted. onCreate sets up the action bar and the list, then gives
 * loadMedia to a PermissionRequester as its task. The requester runs the task at once if the
 * permission is already held, else asks the system. The system's answer comes back through
 * onRequestPermissionsResult, which passes it on to onGranted (running loadMedia) or onDenied (a
 * toast).
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.PermissionRequester;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;

/**
 * WhatsApp status saver: lists the files of WhatsApp/Media/.Statuses with XvideowhatsappAdapter.
 */
public class Xvideowhatsappapi extends AppCompatActivity {
    /**
     * The same code goes to the requester and is matched in onRequestPermissionsResult, so that
     * only this screen's own request is answered.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    PermissionRequester mPermission;
    private RecyclerView mRecyclerView;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsapp);
        // The action bar is null when the theme provides none; the title, Up button and colour are
        // then skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Whatsapp Downloader");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.whatsapp)));
        }
        empty = (TextView) findViewById(R.id.empty);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadMedia runs either inside request, when the permission is already held, or later from
        // onGranted after the dialog.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };
        mPermission = new PermissionRequester(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, r, CODE_REQUEST_PERMISSION_STORAGE);
        // This comes after empty and mRecyclerView are set, because loadMedia may run inside this
        // call and uses both.
        mPermission.request(this);
    }

    public void loadMedia() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
        // Hidden entries such as .nomedia are no statuses.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile() && !f.isHidden();
            }
        });
        // listFiles gives null when the folder is missing or unreadable. Null and an empty folder
        // both show the empty view, and the adapter then gets a zero-length array instead of null.
        if (files == null || files.length == 0) {
            empty.setVisibility(View.VISIBLE);
            files = new File[0];
        } else {
            empty.setVisibility(View.GONE);
        }
        // Each call sets a fresh adapter, so a later call replaces the whole list.
        mRecyclerView.setAdapter(new XvideowhatsappAdapter(this, files));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_REQUEST_PERMISSION_STORAGE) {
            // grantResults is empty when the request was interrupted, which counts as a denial.
            // Only the first entry is read, since a single permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermission.onGranted(this);
            } else {
                mPermission.onDenied(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
