/*
 * RecyclerView adapter for the grid in XvideouserData, where each cell shows an item's picture
 * through Picasso, with a play icon for videos. Tapping a cell opens Xvideodplayer with the video
 * URL or Xvideodimageview with the picture URL. The cell's download button requests storage
 * permission, and its callback downloads that one item to the folder from mBaseFolderPath and
 * records the id in XvideoMainActivity.downloadid. mBaseFolderPath follows the same preference
 * rules as the activity's method.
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
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class XvideouserDataa extends RecyclerView.Adapter<XvideouserDataa.ViewHolder> {

    /**
     * The caller's list, kept by reference; getItemCount and every click read it directly.
     */
    private ArrayList<Xvideoinstagram.usermapdata> mData;
    PermissionRequester mPermission;
    private final Activity activity;

    XvideouserDataa(Activity context, ArrayList<Xvideoinstagram.usermapdata> data) {
        this.mData = data;
        this.activity = context;
    }

    @Override
    public XvideouserDataa.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userdatarec, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Items whose picture link does not start with "http" show no picture and no play icon.
        Xvideoinstagram.usermapdata obj = mData.get(position);
        String link = obj.getPicture();
        if (link.startsWith("http")) {
            // A recycled holder may have shown another item, so the play icon is set either way.
            if (obj.getIsVideo())
                holder.iconplayer.setVisibility(View.VISIBLE);
            else
                holder.iconplayer.setVisibility(View.GONE);
            try {
                // Picasso fills the thumbnail asynchronously; exceptions thrown while starting the
                // load are swallowed.
                Picasso.with(activity).load(obj.getPicture()).into(holder.thumbnail);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            // Cancelling matters because a recycled holder may still have a pending load for an
            // earlier item that would later overwrite the cleared image.
            Picasso.with(activity).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            holder.iconplayer.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Same logic as XvideouserData.mBaseFolderPath, reading resources through the held activity.
     * Whichever copy runs first with no saved folder stores the default path, after which both
     * return it.
     */
    String mBaseFolderPath() {
        String path = "";
        String dir = XvideoMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir),
                "DEFAULT");
        if (!dir.equals("DEFAULT")) {
            path = XvideoMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir),
                    "DEFAULT");
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername));
            if (!file.exists()) {
                file.mkdir();
            }
            path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername);

            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }

        return path;
    }

    /**
     * Inner, not static, so clicks can read the adapter's mData and activity.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail, iconplayer;
        private Button download;
        private FrameLayout framelayout;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            iconplayer = (ImageView) itemView.findViewById(R.id.iconplayer);
            download = (Button) itemView.findViewById(R.id.download);
            framelayout = (FrameLayout) itemView.findViewById(R.id.framelayout);
            // Both the cell and the download button route here, and onClick tells them apart by
            // view id.
            framelayout.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The item is looked up at click time by adapter position, so the holder keeps no item
            // reference of its own.
            Xvideoinstagram.usermapdata obj = mData.get(getAdapterPosition());
            if (R.id.framelayout == v.getId()) {
                // Videos open the player with the video URL under "vid"; other items open the
                // image viewer with the picture URL under "src".
                if (obj.getIsVideo()) {
                    try {
                        Intent intent1 = new Intent(activity, Xvideodplayer.class);
                        intent1.putExtra("vid", obj.getVideo());
                        activity.startActivity(intent1);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    try {
                        Intent intent2 = new Intent(activity, Xvideodimageview.class);
                        intent2.putExtra("src", obj.getPicture());
                        activity.startActivity(intent2);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } else if (R.id.download == v.getId()) {
                // As in the activity's bulk download, videos use the video URL and other items the
                // picture URL.
                String addr = "";
                if (obj.getIsVideo())
                    addr = obj.getVideo();
                else
                    addr = obj.getPicture();
                final String finalAddr = addr;
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        // mBaseFolderPath runs only inside the callback, so the folder is created
                        // when the download starts, not when the button is pressed.
                        String fileName = mBaseFolderPath() + File.separator + AppHelper.generatePrefix() + FileHelper.getFileName(finalAddr);
                        Long downId = DownloadHelper.startDownload(activity, finalAddr, fileName, true);
                        XvideoMainActivity.downloadid.add(downId);
                        Toast.makeText(activity, "Download started ...", Toast.LENGTH_LONG).show();
                    }
                };
                // Reuses the activity's request code, so single and bulk downloads share one code.
                mPermission = new PermissionRequester(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        callback,
                        XvideouserData.CODE_REQUEST_PERMISSION_STORAGE
                );

                mPermission.request(activity);
            }
        }
    }
}
