/*
 * Shows the media files of one folder in a list, newest first, and lets the user filter it by
 * title, choose another folder and finish moving a file. onCreate places an ad banner, then asks
 * for storage permission with a runnable that sets the folder button's text and calls loadMedia.
 * The folder comes from mBaseFolderPath, which reads and writes the shared preference held in
 * XvideoMainActivity.sharedPref. Each load or search builds a new Xvideorecylerview_adapter; jData
 * keeps the full list that searches filter. Activity results either finish a move into a picked
 * directory or store a newly picked folder and reload.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;
import util.PermissionRequester;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.AdLoader;
import ads.FacebookAdIds;
import ads.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class Xvideorecyclerview extends AppCompatActivity implements SearchView.OnQueryTextListener,Xvideodialog_rename.OnCompleteListener {
    private RecyclerView mRecyclerView;
    public String folderName = "";
    /**
     * Full, unfiltered list from the last loadMedia, sorted newest first; searches read it but
     * never change it.
     */
    public ArrayList<Xvideorecylerview_map_adapter> jData = new ArrayList<>();
    /**
     * Path of the file to move, read when a result for ACTIVITY_CODE_REQUEST_PATH arrives; left
     * empty, that move is refused with a toast.
     */
    public static String filepath ="";
    static int ACTIVITY_CODE_REQUEST_PATH = 234;
    Button dir;
    /**
     * Both permission requests use this code, so onRequestPermissionsResult handles them the same
     * way.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    PermissionRequester mPermission;
    /**
     * Sent to the directory picker and matched in onActivityResult to tell a folder choice apart
     * from a move.
     */
    final int REQUEST_DIRECTORY = 8729;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  // A failure to go fullscreen is caught so the screen still loads.
  try{
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }catch (Exception e){
            e.getStackTrace();
  }

        setContentView(R.layout.recyclerview);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_files));
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The "ads" string resource picks the banner source: "1" and "2" and "3" each fill
        // R.id.unitads another way, and any other value shows no ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                // Either case may load AdLoader: case 1 does so when admobNative is not "on", or
                // when the screen is too narrow. For example, 320 dp wide gives 320 - 70 = 250,
                // below 280, so AdLoader loads; 400 dp gives 330 and it does not.
                int rnd = new Random().nextInt(2);
                switch (rnd) {
                    case 0:
                        LinearLayout lnAds1 = findViewById(R.id.unitads);
                        AdLoader.load(Xvideorecyclerview.this, lnAds1);
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int widthPixels = displayMetrics.widthPixels;
                        if (!getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            LinearLayout lnAds = findViewById(R.id.unitads);
                            AdLoader.load(Xvideorecyclerview.this, lnAds);
                        } else {
                            if (!(AppHelper.toDp(widthPixels, Xvideorecyclerview.this) - 70 >= 280)) {
                                LinearLayout lnAds = findViewById(R.id.unitads);
                                AdLoader.load(Xvideorecyclerview.this, lnAds);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Any error in the random branch falls back to the plain AdLoader banner.
                try {
                    LinearLayout lnAds = findViewById(R.id.unitads);
                    AdLoader.load(Xvideorecyclerview.this, lnAds);
                } catch (Exception u) {
                    u.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout layoutAd = (LinearLayout) findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                layoutAd.addView(startAppBanner);
            } catch (Exception s) {
                s.getStackTrace();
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



        dir = (Button) findViewById(R.id.btndir);

        // The folder button asks for the same permission again and opens the picker through the
        // runnable; mPermission is replaced, so later permission results use this request.
        dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable rn = new Runnable() {
                    @Override
                    public void run() {
                        dirPicker();
                    }
                };
                mPermission = new PermissionRequester(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,

                }, rn, CODE_REQUEST_PERMISSION_STORAGE);

                mPermission.request(Xvideorecyclerview.this);
            }
        });
        folderName = getResources().getString(R.string.foldername);

        // recyclerview
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Filling the list needs write access, so this work is handed to PermissionRequester
        // instead of running at once.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                dir.setText(mBaseFolderPath());
                loadMedia();

            }
        };
        mPermission = new PermissionRequester(new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,

        }, r, CODE_REQUEST_PERMISSION_STORAGE);

        mPermission.request(this);





    }

    // initialize options menu.

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recycler, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(this);


        return true;
    }

    // options menu item selections.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                b = true;
                break;

            default:
                b = super.onOptionsItemSelected(item);
                break;

        }

        return b;
    }

    public void loadMedia(){
        // Cleared first, because loadFiles only appends and a reload would otherwise list each
        // file twice.
        jData.clear();


        loadFiles(jData,mRecyclerView);


        }


    void loadFiles(final ArrayList<Xvideorecylerview_map_adapter> ary, final RecyclerView recyclerView) {


        // listFiles returns null when the path is not a readable directory; then nothing is added
        // and the current adapter stays.
        File parentDir = new File(mBaseFolderPath());
        File[] files = parentDir.listFiles();

        if (files != null) {
            for (File f : files) {
                // The directory test binds only to the video check; a name that passes the image,
                // audio or PDF check is added on that check alone.
                if ((!f.isDirectory() && AppHelper.isVideo(f.getAbsolutePath())) || AppHelper.isImage(f.getAbsolutePath()) || AppHelper.isAudio(f.getAbsolutePath()) || AppHelper.isPdf(f.getAbsolutePath())) {
                    ary.add(new Xvideorecylerview_map_adapter(f.getAbsolutePath(), f.getName(), f.lastModified()));
                }


            }


            // Compares the second item to the first, which reverses the order: a file modified at
            // 200 comes before one modified at 100.
            Collections.sort(ary, new Comparator<Xvideorecylerview_map_adapter>() {
                @Override
                public int compare(final Xvideorecylerview_map_adapter object1, final Xvideorecylerview_map_adapter object2) {
                    return object2.getLastModifed().compareTo(object1.getLastModifed());
                }
            });
            // A new adapter is set on each load, so the list always shows the freshly sorted ary.
            RecyclerView.Adapter adapter = new Xvideorecylerview_adapter(this, ary);

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }


    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void renameFromDialog() {
        // Reloads from disk so the renamed file shows with its new name and order.
        loadMedia();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The file is copied into the picked directory under its old name; the gallery then
        // forgets the old file and scans the new one. An IOException from copying shows the
        // failure toast and skips the reload.
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {
            if (filepath.isEmpty() || data == null) {
                Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
            } else {
                File oldfile = new File(filepath);
                File newPath = new File(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                try {
                    AppHelper.copyFile(oldfile, newPath, true);
                    loadMedia();
                    Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                    AppHelper.removeFromGallery(oldfile, this);
                    AppHelper.scanFile(new File(newPath, oldfile.getName()), this);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }

            }

        } else if (requestCode == REQUEST_DIRECTORY) {

            // data is null when the picker returns nothing; then the stored folder and the list
            // stay as they were.
            if (data != null) {
                SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
                // Saving the choice makes every later mBaseFolderPath call return this folder.
                editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                editor.apply();
                dir.setText(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                loadMedia();
            }


        }

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Case-insensitive substring match on the title, and an empty query matches everything.
        // The search never changes jData (a delete drops its entry there too), so clearing the
        // query restores the full list.
        ArrayList<Xvideorecylerview_map_adapter> matches = new ArrayList<>();

        for(int i = 0 ;i< jData.size();i++){
           if(jData.get(i).getTitle().toLowerCase().contains(s.toLowerCase())){
            matches.add(jData.get(i));
           }
        }
        // Swaps in a new adapter over the matches; jData itself stays whole for the next query.
        RecyclerView.Adapter adapter = new Xvideorecylerview_adapter(this, matches);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] grantPermissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantPermissions, grantResults);

        switch (requestCode) {
            // Check for Write external Storage Request permission result.
            case CODE_REQUEST_PERMISSION_STORAGE:
                // On grant the screen is closed and reopened with its own intent after 500 ms, so
                // onCreate runs again with access given.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When Permission is granted Refresh the Activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Xvideorecyclerview.this.finish();
                            Xvideorecyclerview.this.startActivity(Xvideorecyclerview.this.getIntent());
                        }
                    }, 500L);
                } else {
                    // When permission is denied.

 new Handler().postDelayed(new Runnable() {
     @Override
     public void run() {
        // On denial the user is sent to the app's settings to grant the permission there.
        mPermission.openSettings(Xvideorecyclerview.this);
     }
 }, 500L);


                }
                break;
            default:

                break;
        }
    }
    void dirPicker() {
        Intent intent = new Intent(this, directoryPicker.class);
        // An empty new-folder name is passed, and the request code matches REQUEST_DIRECTORY so
        // the result reaches the folder branch in onActivityResult.
        intent.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME),"");
        intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        intent.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }
    String mBaseFolderPath() {
        String path;
        // "DEFAULT" stands for no stored folder. A stored folder that no longer exists is made
        // again with mkdir, which creates only the last part of the path; the path is returned
        // whether or not that works.
        if(!XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")){
            path = XvideoMainActivity.sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            if(!new File(path).exists()){
                new File(path).mkdir();
            }

        }else{
            // With no stored folder the default is the foldername resource under external storage,
            // for example the storage root plus a separator plus that name. It is saved so later
            // calls take the first branch.
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if(!new File(path).exists()){
                new File(path).mkdir();
            }
            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }

        return  path;
    }
}
