/*
 * Shows a list of cards, each with a title, icon and background color taken from an
 * XvideosubLayoutMap item, and opens a screen when a card is tapped. The screen to open is chosen
 * by the item's numeric id, not by its position, so reordering the data does not change where a
 * card leads. Only the card view has a click listener.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps the given list itself, not a copy, so changes the caller makes must be followed by the
 * matching notify call.
 */
class XvideosubLayoutClass extends RecyclerView.Adapter<XvideosubLayoutClass.ViewHolder>  {

    private ArrayList<XvideosubLayoutMap> mData;
    private Activity activity;

    XvideosubLayoutClass(Activity activity, ArrayList<XvideosubLayoutMap> data){
        this.mData = data;
        this.activity=activity;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public XvideosubLayoutClass.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.sublayout, parent, false);
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(XvideosubLayoutClass.ViewHolder holder, final int position) {

        final XvideosubLayoutMap e1=mData.get(position);
        holder.title.setText(e1.getTitle());
        holder.imagevi.setImageDrawable(e1.getIcon());
        // Set on every bind, so a recycled card never keeps the previous item's color.
        holder.cardView.setCardBackgroundColor(e1.getColor());
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private ImageView imagevi;
        private CardView cardView;

        ViewHolder(View v) {
            super(v);
            imagevi = (ImageView) v.findViewById(R.id.imageView);
            title=(TextView)v.findViewById(R.id.title);
            cardView=(CardView)v.findViewById(R.id.card_view);
            // Attached once per holder here, so rebinding never stacks extra listeners.
            cardView.setOnClickListener(ViewHolder.this);
        }

        @Override
        public void onClick(View view) {

            // Looks the item up by its position at tap time, so the tap acts on whatever item the
            // card currently shows.
            final XvideosubLayoutMap mapItem=mData.get(getAdapterPosition());
            if (R.id.card_view==view.getId()){
                // Ids 0 to 11 each start one activity, and any other id starts nothing. For
                // example, an item with id 3 opens Xvideogetaway wherever it sits in the list.
                switch (mapItem.getId()){
                    case 0:
                        activity.startActivity(new Intent(activity,Xvideofaceapi.class));
                        break;
                    case 1:
                        activity.startActivity(new Intent(activity,Xvideowhatsappapi.class));
                        break;
                    case 2:
                        activity.startActivity(new Intent(activity,Xvideoinstaapi.class));
                        break;
                    case 3:
                        activity.startActivity(new Intent(activity,Xvideogetaway.class));
                        break;
                    case 4:
                        activity.startActivity(new Intent(activity,Xvideoinstarepost_1.class));
                        break;
                    case 5:
                        activity.startActivity(new Intent(activity,Xvideotweetapi.class));
                        break;
                    case 6:
                        activity.startActivity(new Intent(activity,Xvideopinterest.class));
                        break;
                    case 7:
                        activity.startActivity(new Intent(activity,Xvideodailymotion.class));
                        break;
                    case 8:
                        activity.startActivity(new Intent(activity,Xvideotumblr.class));
                        break;
                    case 9:
                        activity.startActivity(new Intent(activity,Xvideovimeo.class));
                        break;
                    case 10:
                        activity.startActivity(new Intent(activity,Xvideovine.class));
                        break;
                    case 11:
                        activity.startActivity(new Intent(activity,Xvideokeek.class));
                        break;
                }
            }
        }
    }
}
