package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * Lists the files in the given array. Each card shows a thumbnail by file type and offers save,
 * view and open actions.
 */
class XvideowhatsappAdapter extends RecyclerView.Adapter<XvideowhatsappAdapter.ViewHolder> {

    ProgressDialog prgDialog;
    private File[] mData;
    private Activity activity;
    private File file;

    XvideowhatsappAdapter(Activity activity, File[] data) {
        this.mData = data;
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_recylcer_children, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bind your data here
        // This field is overwritten on every bind. Click handlers look up mData by adapter
        // position instead of using it.
        file = mData[position];
        // A recycled card may have shown another file: it starts with no picture and no marks.
        holder.imagePlayer.setVisibility(View.GONE);
        holder.imagePlayerGif.setVisibility(View.GONE);
        holder.imagevi.setImageDrawable(null);
        // Directories bind nothing more.
        if (!file.isDirectory())
            if (AppHelper.isVideo(file.getAbsolutePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);

                try {
                    Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder.imagevi);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else if (AppHelper.isAudio(file.getAbsolutePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            } else if (AppHelper.isImage(file.getAbsolutePath())) {
                // A ".gif" ending in any case shows the GIF marker, and Picasso still loads the
                // file as an image.
                if (file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                Picasso.with(activity).load(file).into(holder.imagevi);
            } else if (AppHelper.isPdf(file.getAbsolutePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }

    }

    /**
     * Returns the save directory from preferences, creating it if missing. On first use it stores
     * a default folder under external storage, so later calls take the first branch. mkdir creates
     * only the last level, so the parent must already exist.
     */
    String mBaseFolderPath() {
        String path = "";
        //While null, Define The Default Directory
        if (!XvideoMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            // Read From Shared Prefs And SetUp The Directory To Save The Files
            path = (XvideoMainActivity.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT"));
            /* Check If Directory Not Exists, Then Create It */
            final File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }

        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername);
            //Create Directory If Not Exists
            final File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }
            //Change the value in SharePreferences For FirstTimeItIsNull
            SharedPreferences.Editor editor = XvideoMainActivity.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), path);
            editor.apply();
        }
        return path;
    }


    @Override
    public int getItemCount() {
        return mData.length;
    }

    /*
     * ViewHolder for a single item: thumbnail, play/gif icons,
     * save and view buttons.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imagevi, imagePlayer, imagePlayerGif;
        private Button save;
        private ImageButton view;
        private CardView cardView;

        ViewHolder(View v) {
            super(v);
            this.imagevi = (ImageView) v.findViewById(R.id.thumbnail);
            //added for playback only
            this.imagePlayer = (ImageView) v.findViewById(R.id.iconplayer);
            this.imagePlayerGif = (ImageView) v.findViewById(R.id.iconplayergif);
            this.save = (Button) v.findViewById(R.id.save);
            this.view = (ImageButton) v.findViewById(R.id.view);
            this.cardView = (CardView) v.findViewById(R.id.card_view);

            this.save.setOnClickListener(this);
            this.view.setOnClickListener(this);
            this.cardView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // get position
            int pos = getAdapterPosition();
            // No position while the list is being reloaded: the tap is dropped.
            if (pos == RecyclerView.NO_POSITION) return;
            final File item = mData[pos];
            if (R.id.save == v.getId()) {
                final File source = new File(item.getAbsolutePath());
                final File folder = new File(mBaseFolderPath());
                // The dialog is shown on the UI thread while the copy runs on a background one.
                prgDialog = new ProgressDialog(activity);
                prgDialog.setCancelable(false);
                prgDialog.show();
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... none) {
                        try {
                            AppHelper.copyFile(source, folder, false);
                            return true;
                        } catch (IOException e) {
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean saved) {
                        if (saved) {
                            // Copied into the save folder, then the copy is scanned so other apps see
                            // the new file. loadMedia casts the activity, so this adapter must be
                            // hosted by Xvideowhatsappapi.
                            Toast.makeText(activity, "Saved Successful.", Toast.LENGTH_SHORT).show();
                            AppHelper.scanFile(new File(folder, source.getName()), activity);
                            ((Xvideowhatsappapi) activity).loadMedia();
                        } else {
                            Toast.makeText(activity, "Sorry we can't save file. try again!", Toast.LENGTH_LONG).show();
                        }
                        if (prgDialog != null) {
                            if (prgDialog.isShowing()) {
                                prgDialog.dismiss();
                            }
                        }
                    }
                }.execute();
            } else if (R.id.view == v.getId()) {
                AppHelper.viewFile(item.getAbsolutePath(), activity);
            } else if (R.id.card_view == v.getId()) {
                // Paths ending in ".gif" open Xvideogifanimate with the path in the "gif" extra.
                // All other files go to openMedia.
                if (item.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    Intent gifi = new Intent(activity, Xvideogifanimate.class);
                    gifi.putExtra("gif", item.getAbsolutePath());
                    activity.startActivity(gifi);
                } else {
                    AppHelper.openMedia(item.getAbsolutePath(), activity);
                }

            }

        }
    }
}
