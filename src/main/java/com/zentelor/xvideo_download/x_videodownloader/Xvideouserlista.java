/*
 * Lists Instagram user entries in a RecyclerView and, when a card is tapped, fetches that user's
 * data off the main thread before moving on. onBindViewHolder fills each row from the usermap at
 * its position. The ViewHolder's click handler shows a blocking progress dialog and starts getData
 * with the user's id. getData calls Xvideoinstagram.getUserData in the background. Back on the
 * main thread it dismisses the dialog, then opens XvideouserData when Xvideoinstagram.userResults
 * is non-empty or shows a message dialog otherwise.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class Xvideouserlista extends RecyclerView.Adapter<Xvideouserlista.ViewHolder> {
    private final Activity activity;
    /**
     * Held by reference and read in place, so positions index straight into the caller's list and
     * any change to it needs an adapter notification.
     */
    private ArrayList<Xvideoinstagram.usermap> mData;
    /**
     * One dialog field for the whole adapter; each new ViewHolder replaces it, and a click shows
     * and hands on whichever instance is current at that moment.
     */
    private ProgressDialog prgDialog;

    Xvideouserlista(Activity activity, ArrayList<Xvideoinstagram.usermap> mData) {
        this.mData = mData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlistrec, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Xvideoinstagram.usermap usermap = mData.get(position);

        // Only values starting with "http" go to Picasso; for any other value the recycled
        // ImageView keeps whatever picture it last showed.
        if (usermap.getProfile_pic().startsWith("http")) {
            try {
                Picasso.with(activity).load(usermap.getProfile_pic()).into(holder.prf_pic);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // badge from an earlier verified row would stay on an unverified one.
        if (usermap.getVerify()) {
            holder.verfiy.setVisibility(View.VISIBLE);
        } else {
            holder.verfiy.setVisibility(View.GONE);
        }
        holder.uname.setText(usermap.getUsername());
        holder.fname.setText(usermap.getFullname());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView prf_pic;
        private ImageView verfiy;
        private TextView uname;
        private TextView fname;
        private CardView cardView;

        ViewHolder(View itemView) {

            super(itemView);

            prf_pic = itemView.findViewById(R.id.prf_pic);
            verfiy = itemView.findViewById(R.id.verfiy);
            uname = itemView.findViewById(R.id.uname);
            fname = itemView.findViewById(R.id.fname);
            cardView = itemView.findViewById(R.id.card_view);
            prgDialog = new ProgressDialog(activity);
            // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
            prgDialog.setCancelable(false);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition gives the holder's current place in mData, which may differ from
            // the position it was bound at if items moved since.
            final Xvideoinstagram.usermap usermap = mData.get(getAdapterPosition());

            // Only the card has this listener, so this check passes for its clicks.
            if (R.id.card_view == view.getId()) {

                prgDialog.setMessage("Fetching data from : " + usermap.getUsername() + " - Instagram");

                prgDialog.show();

                // The activity is wrapped in a WeakReference so the static task does not keep a
                // finished screen alive; the user's id becomes params[0] in doInBackground.
                new getData(new WeakReference<Activity>(activity), prgDialog).execute(usermap.getId());

            }


        }
    }

    /**
     * Static, so it holds no hidden reference to the adapter; the Boolean from the worker thread
     * is delivered to onPostExecute on the main thread.
     */
    static class getData extends AsyncTask<String, String, Boolean> {

        private WeakReference<Activity> mWeakActivity;
        private ProgressDialog prdialog;

        getData(WeakReference<Activity> ac, ProgressDialog pd) {

            mWeakActivity = ac;
            prdialog = pd;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // A screen that was left or collected meanwhile opens and shows nothing more.
            Activity activity = mWeakActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (b) {

                // Dismissal happens only after the finishing check above; if the screen is gone,
                // the dialog is left untouched.
                if (prdialog != null && prdialog.isShowing())
                    prdialog.dismiss();

                // A true result with userResults of size 0 means the fetch succeeded but there is
                // nothing to show, so the empty-story message appears instead of XvideouserData.
                if (Xvideoinstagram.userResults.size() > 0) {

                    Intent i = new Intent(mWeakActivity.get(), XvideouserData.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mWeakActivity.get().startActivity(i);

                } else {

                    new AlertDialog.Builder(mWeakActivity.get())
                            .setCancelable(true)
                            .setMessage("This user has empty story.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {

                // A false result from getUserData lands here, with the same dismiss-then-message
                // steps as the empty case.
                if (prdialog != null && prdialog.isShowing())
                    prdialog.dismiss();

                new AlertDialog.Builder(mWeakActivity.get())
                        .setCancelable(true)
                        .setMessage("This user has not story yet.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Only the first argument is read; the click handler always passes exactly one id.
            return Xvideoinstagram.getUserData(params[0]);
        }

    }
}
