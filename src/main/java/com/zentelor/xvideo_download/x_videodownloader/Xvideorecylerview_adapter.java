/*
 * Shows downloaded media files as cards and handles the actions on each card. onBindViewHolder
 * chooses a thumbnail by file kind: a video frame through Glide, the image itself through Picasso,
 * or a fixed icon for audio and PDF files. It also shortens the title and formats the modification
 * time and size. A tap on the menu button or a long press on the card opens the same popup with
 * play, rename, move, share and delete, while a plain tap on the card plays the file. Delete
 * removes the item from this adapter's list and from the hosting Xvideorecyclerview's jData, so
 * the activity must be of that class.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The list given to the constructor is stored as is, not copied, so removals made here also change
 * the caller's list.
 */
class Xvideorecylerview_adapter extends RecyclerView.Adapter<Xvideorecylerview_adapter.ViewHolder>  {

    private ArrayList<Xvideorecylerview_map_adapter> mData;
    private Activity activity;
    /**
     * Shared by binding and deleting: each bind and each delete overwrites it, so it only ever
     * holds the file from the latest of those calls.
     */
    private File file;
    /**
     * file.length() returns 0 for a path that does not exist, so a missing file shows a zero size
     * instead of an error.
     */
    Long size;
    /**
     * Titles longer than this are cut to exactly this many characters and keep any extension
     * inside that cut. Shorter titles lose their extension instead.
     */
    int maxTitleLength=20;

    Xvideorecylerview_adapter(Activity activity,ArrayList<Xvideorecylerview_map_adapter> data){
        this.mData = data;
        this.activity=activity;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public Xvideorecylerview_adapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself; passing the
        // parent still lets the row's layout params resolve.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(Xvideorecylerview_adapter.ViewHolder holder, final int position) {

        final Xvideorecylerview_map_adapter e1=mData.get(position);

        // Overwrites the shared file field with this row's file before any thumbnail or size is
        // read from it.
        file = new File(e1.getFilePath());
        // A path that is a directory skips all of the binding below.
        if (!file.isDirectory()) {
            // A recycled row may have shown a video or a gif: its marks start hidden.
            holder.imagePlayer.setVisibility(View.GONE);
            holder.imagePlayerGif.setVisibility(View.GONE);
            // Kinds are tested in the order video, audio, image, PDF, and only the first match
            // sets the thumbnail.
            if (AppHelper.isVideo(e1.getFilePath())){
                holder.imagePlayer.setVisibility(View.VISIBLE);

                try {
                    // Glide decodes a frame from the local video file and shows the placeholder
                    // until the frame is ready. Exceptions thrown by the load call are swallowed.
                    Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder.imagevi);
                }catch (Exception ignored){
                    ignored.getStackTrace();
                }
            }else if(AppHelper.isAudio(e1.getFilePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.music));
            }else if (AppHelper.isImage(e1.getFilePath())){
                // The lower-casing makes the check case-insensitive, so ".GIF" also shows the gif
                // mark.
                if (e1.getFilePath().toLowerCase().endsWith(".gif")){
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                Picasso.with(activity).load(file).into(holder.imagevi);
            }else if (AppHelper.isPdf(e1.getFilePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.pdf));
            }
            // For example, "holiday_clip_2019_final.mp4" (27 characters) becomes
            // "holiday_clip_2019_fi". "clip.mp4" becomes "clip", and "README", which has no dot,
            // stays "README".
            holder.title.setText(e1.getTitle().length()>maxTitleLength?e1.getTitle().substring(0,maxTitleLength):
                    e1.getTitle().lastIndexOf(".")<0?e1.getTitle():
                    e1.getTitle().substring(0,e1.getTitle().lastIndexOf(".")));
            try{
                // The template string only supplies the length 10. A 13-digit millisecond value
                // such as 1473451856123 is cut to its first ten digits, 1473451856, and treated as
                // seconds; a value of ten digits or fewer is passed as is. Any parsing or
                // formatting exception is swallowed and the date text is not set.
                holder.lastmodifed.setText(getDate(e1.getLastModifed().toString().length()>"1473451856".length()?
                        Integer.parseInt(e1.getLastModifed().toString().substring(0,"1473451856".length())):
                        e1.getLastModifed()));}catch (Exception ignored){ignored.getStackTrace();}

            // Stored in the shared size field before formatting. formatShortFileSize gives a
            // short, locale-aware unit string such as "12 MB".
            try{size=file.length();
                holder.size.setText(Formatter.formatShortFileSize(activity,size));
            }catch (Exception ignored){ignored.getStackTrace();}
        }

    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Both listeners look the row up by getAdapterPosition when the event arrives, not by the bind
     * position, so they follow rows that were moved or removed after binding.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        private TextView title;
        private TextView size;
        private TextView lastmodifed;
        private ImageView imagevi;
        private ImageView imagePlayer;
        private ImageView imagePlayerGif;
        private ImageButton menu;
        private CardView cardView;

        ViewHolder(View v) {
            super(v);
            imagevi = (ImageView) v.findViewById(R.id.imageView);
            imagePlayer = (ImageView)v.findViewById(R.id.iconplayer);
            imagePlayerGif = (ImageView)v.findViewById(R.id.iconplayergif);
            title=(TextView)v.findViewById(R.id.title);
            size=(TextView)v.findViewById(R.id.size);
            lastmodifed=(TextView)v.findViewById(R.id.lastmodifed);
            menu=(ImageButton)v.findViewById(R.id.menu);
            cardView=(CardView)v.findViewById(R.id.card_view);
            // Listeners are attached once per holder here rather than on each bind, so recycled
            // rows never gain duplicate listeners.
            menu.setOnClickListener(ViewHolder.this);
            cardView.setOnClickListener(ViewHolder.this);
            cardView.setOnLongClickListener(ViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            // No position while the list is being refreshed: the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final Xvideorecylerview_map_adapter mapItem=mData.get(getAdapterPosition());
            // clickIds[0] is the menu button, and the popup is anchored to that button.
            if (clickIds[0]==view.getId()){
                PopupMenu popup = new PopupMenu(activity, menu);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                // Returns true for every item, so each choice counts as handled, including ids
                // that match none of the branches.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId() == R.id.menu_play){
                            // GIFs open in Xvideogifanimate with the path in the "gif" extra.
                            // Every other file goes to AppHelper.openMedia.
                            if (mapItem.getFilePath().toLowerCase().endsWith(".gif")) {
                                Intent intent = new Intent(activity, Xvideogifanimate.class);
                                intent.putExtra("gif",mapItem.getFilePath());
                                activity.startActivity(intent);
                            }else
                            AppHelper.openMedia(mapItem.getFilePath(),activity);
                        }else if (item.getItemId() == R.id.menu_rename){
                            // Precondition: the hosting activity must be a FragmentActivity, or
                            // this cast throws.
                            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                            Xvideodialog_rename editNameDialogFragment = Xvideodialog_rename.newInstance(mapItem.getFilePath());

                            // A dialog that cannot be cancelled is not dismissed by Back or by a
                            // touch outside it.
                            editNameDialogFragment.setCancelable(false);
                            editNameDialogFragment.show(fm, "fragment_alert");

                        }else if(item.getItemId() == R.id.menu_movefile) {
                            // The picker intent carries no file path, so the path of the file to
                            // move is kept in a static field of Xvideorecyclerview.
                            Xvideorecyclerview.filepath = mapItem.getFilePath();
                            Intent mIntent = new Intent(activity, directoryPicker.class);
                            mIntent.putExtra( String.valueOf( directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            mIntent.putExtra( String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            // The same request code is sent as an extra and used for
                            // startActivityForResult.
                            mIntent.putExtra( String.valueOf( directoryPickerConfig.ACTIVITY_CODE_REQUEST),
                                    Xvideorecyclerview.ACTIVITY_CODE_REQUEST_PATH );
                            activity.startActivityForResult(mIntent , Xvideorecyclerview.ACTIVITY_CODE_REQUEST_PATH);

                        }else if(item.getItemId() == R.id.menu_share){
                            AppHelper.shareFile(mapItem.getFilePath(),activity);
                        }else if(item.getItemId() == R.id.menu_delete){
                            // Reuses the shared file field, so it no longer refers to the last
                            // bound row.
                            file=new File(mapItem.getFilePath());
                            if (file.exists()) {
                                // The list is only updated when delete() reports success. If the
                                // file is missing or delete() returns false, the row stays.
                                if(file.delete()){


                                    try {
                                        // The media scanner takes the path; it ignores content links.
                                        AppHelper.removeFromGallery(file, activity);

                                    }catch (Exception ignored){ignored.getStackTrace();}
                                    // Read the position once; it is no longer valid after notifyItemRemoved.
                                    int position = getAdapterPosition();
                                    // The item is removed from this list by index and from jData
                                    // by object. The item class does not override equals, so the
                                    // removal from jData only matches this same instance.
                                    mData.remove(position);
                                    ((Xvideorecyclerview) activity).jData.remove(mapItem);
                                    notifyItemRemoved(position);
                                    // Rebinds the rows that moved up one place, so their positions
                                    // are current.
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }
                        }
                        return true;
                    }
                });
                popup.show();

            }else if(clickIds[1]==view.getId()) {
                // A plain tap on the card skips the menu and plays the file directly, splitting
                // GIFs from other files the same way the menu's play item does.
                if (mapItem.getFilePath().toLowerCase().endsWith(".gif")) {
                    Intent intent = new Intent(activity, Xvideogifanimate.class);
                    intent.putExtra("gif",mapItem.getFilePath());
                    activity.startActivity(intent);
                }else
                    AppHelper.openMedia(mapItem.getFilePath(),activity);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true even with no position, so the long press is still consumed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            final Xvideorecylerview_map_adapter mapItem=mData.get(getAdapterPosition());
            // Only the card has a long-click listener, so this check always holds as things are
            // wired.
            if(clickIds[1]==view.getId()){

                // Anchored to the whole card, not the menu button.
                PopupMenu popup = new PopupMenu(activity, cardView);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                // Same actions as the tap menu. When either listener changes, the other must be
                // kept in step.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId() == R.id.menu_play){
                            if (mapItem.getFilePath().toLowerCase().endsWith(".gif")) {
                                Intent intent = new Intent(activity, Xvideogifanimate.class);
                                intent.putExtra("gif",mapItem.getFilePath());
                                activity.startActivity(intent);
                            }else
                                AppHelper.openMedia(mapItem.getFilePath(),activity);
                        }else if (item.getItemId() == R.id.menu_rename){
                            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                Xvideodialog_rename editNameDialogFragment = Xvideodialog_rename.newInstance(mapItem.getFilePath());

                                editNameDialogFragment.setCancelable(false);
                                editNameDialogFragment.show(fm, "fragment_alert");
                        }else if(item.getItemId() == R.id.menu_movefile) {
                            Xvideorecyclerview.filepath = mapItem.getFilePath();
                            Intent mIntent = new Intent(activity, directoryPicker.class);
                            mIntent.putExtra( String.valueOf( directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            mIntent.putExtra( String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            mIntent.putExtra( String.valueOf( directoryPickerConfig.ACTIVITY_CODE_REQUEST),
                                    Xvideorecyclerview.ACTIVITY_CODE_REQUEST_PATH );
                            activity.startActivityForResult(mIntent , Xvideorecyclerview.ACTIVITY_CODE_REQUEST_PATH);
                        }else if(item.getItemId() == R.id.menu_share){
                            AppHelper.shareFile(mapItem.getFilePath(),activity);
                        }else if(item.getItemId() == R.id.menu_delete){
                            file=new File(mapItem.getFilePath());
                            if (file.exists()) {
                                if(file.delete()){
                                    try {
                                        // The media scanner takes the path; it ignores content links.
                                        AppHelper.removeFromGallery(file, activity);

                                    }catch (Exception ignored){ignored.getStackTrace();}
                                    // Read the position once; it is no longer valid after notifyItemRemoved.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    ((Xvideorecyclerview) activity).jData.remove(mapItem);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }
                        }
                        return true;
                    }
                });
                popup.show();
            }
            // Returning true consumes the long press, so the card's click listener does not also
            // fire and start playback.
            return true;
        }

    }
    /**
     * Index 0 is the menu button and index 1 is the card. Both listeners compare the clicked
     * view's id against these entries.
     */
    private int[] clickIds={R.id.menu,R.id.card_view};
    /**
     * Takes a time in seconds and returns it as "yyyy-MM-dd HH:mm:ss" text in the default locale.
     */
    private String getDate(long time) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Multiplying by 1000 turns seconds into the milliseconds Date expects; the long
        // arithmetic cannot overflow for int-range inputs. SimpleDateFormat formats in the default
        // time zone.
        return sdf.format(new Date(time * 1000));
    }
}
