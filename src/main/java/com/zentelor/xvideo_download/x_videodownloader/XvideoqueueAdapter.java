package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists queued download ids. Every bind starts a thread that polls that download and drops the row
 * once it succeeds or fails; it stops when the row is bound again or the screen closes.
 */
public class XvideoqueueAdapter extends RecyclerView.Adapter<XvideoqueueAdapter.ViewHolder> {
    private ArrayList<Long> mData;
    Activity activity;
    /**
     * Titles longer than this many characters are cut to their first 19 characters.
     */
    private int maxTitleLength = 19;
    public XvideoqueueAdapter(Activity ctx, ArrayList<Long> data) {

        this.mData = data;
        activity = ctx;


    }

    @Override
    public XvideoqueueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_queue_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        try{


            // Any exception here, such as a stale position, is swallowed, so the row is shown
            // without progress.
            downloadOnProgress(holder.title,holder.path,holder.progress,holder.megabyte,holder.percentage,mData.get(position),activity,position);

        }catch(Exception e){

        }

    }

    @Override
    public int getItemCount() {

        return mData.size();
    }

    /**
     * Returns null when the url has no extension or the extension maps to no known type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Polls DownloadManager in a loop with no delay until the status is successful or failed. The
     * row of that download id is then removed.
     */
    void downloadOnProgress(final TextView title, final TextView path,final ProgressBar progress,final TextView megabyte,final TextView percentage,final Long downloadid, final Activity activity, final int position) {

        // The row's views carry the bind they show; an older thread of the same row sees it and ends.
        final Object bind = new Object();
        title.setTag(bind);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                Cursor cursor = null;
                try{
                    while (downloading && bind == title.getTag() && !activity.isFinishing()) {

                        DownloadManager.Query q = new DownloadManager.Query();

                        q.setFilterById(downloadid);


                        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        cursor = dm.query(q);
                        cursor.moveToFirst();
                        long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String  c_path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String c_title =cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        // mData is XvideoMainActivity.downloadid itself, so one remove drops the id.
                        // The row is dropped on the UI thread (the adapter must not change while the
                        // list lays out) and by its id, as rows above it may have left since the bind.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if(status==DownloadManager.STATUS_SUCCESSFUL||status==DownloadManager.STATUS_FAILED){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mData.remove(downloadid);
                                    XvideoqueueAdapter.this.notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                        // Multiplying by 100L makes the product a long, so it cannot overflow int.
                        // For example, 50,000,000 of 200,000,000 bytes gives 25. A total that is not
                        // known yet (-1, or 0) shows 0 until it is.
                        final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;

                        // Views may only be changed on the UI thread, so the update is posted
                        // there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                title.setText(c_title.length() > maxTitleLength ? c_title.substring(0,maxTitleLength) :c_title);
                                path.setText(c_path);
                                megabyte.setText(AppHelper.formatSize(dl_progress,bytes_total));
                                percentage.setText(String.valueOf(dl_progress)+"%");
                                progress.setProgress(dl_progress);
                            }
                        });

                        cursor.close();
                    }
                }catch(Exception e){
                    e.getMessage();
                }finally{
                    if (cursor != null) cursor.close();
                }
            }
        }).start();
    }

    /**
     * Holds one queue row. The remover view cancels that download.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title,path,megabyte,percentage;
        LinearLayout remover;
        private ProgressBar progress;
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            path = itemView.findViewById(R.id.path);
            megabyte = itemView.findViewById(R.id.megabyte);
            percentage = itemView.findViewById(R.id.percentage);
            progress = itemView.findViewById(R.id.progress);
            remover = itemView.findViewById(R.id.remover);
            remover.setOnClickListener(this);
            // The bar runs from 0 to 100, matching the percentage computed in downloadOnProgress.
            progress.setProgress(0);
            progress.setMax(100);

        }

        @Override
        public void onClick(View view) {
            if (R.id.remover == view.getId()) {
try{
    // Read the position once; it is no longer valid after notifyItemRemoved.
    int position = getAdapterPosition();
    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    // DownloadManager.remove stops the download and deletes any partial or finished file.
    dm.remove(mData.get(position));
    mData.remove(position);
    notifyItemRemoved(position);
    notifyItemRangeChanged(position, mData.size());

}catch(Exception e){

}

            }
        }
    }
}
