/*
 * Binds a list of AppShort items into card tiles that show each app's icon, its name and a
 * Hide/Show button. The card and the button both use one click listener supplied by the caller,
 * and each view's tag holds the item's position so that listener can work out which item was
 * tapped. A public item gets a white card labelled "Hide", and any other item gets a light gray
 * card labelled "Show". The adapter keeps the caller's list by reference and never changes an
 * item's visibility itself.
 */
package com.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.response.model.AppShort;
import com.mirivel.appdiscovery.R;

import java.util.List;

public class StoreCreatorAdapter extends RecyclerView.Adapter<StoreCreatorAdapter.StoreCreatorViewHolder> {

    private static final String TAG = "Store Creator Adapter : ";
    /**
     * Highest position animated so far by setAnimation; starting at -1 lets position 0 qualify.
     */
    private int lastPosition = -1;
    private Context mContext;
    private final List<AppShort> installedApps;
    private final View.OnClickListener hideListener;
    private AppShort appShort;

    public StoreCreatorAdapter(Context context, List<AppShort> installedApps, View.OnClickListener hideListener) {
        this.mContext = context;
        this.installedApps = installedApps;
        this.hideListener = hideListener;
    }

    @Override
    public StoreCreatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app_tile, parent, false);
        StoreCreatorViewHolder mHolder = new StoreCreatorViewHolder(v);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(StoreCreatorViewHolder holder, final int position) {
        // Kept in a field that each bind overwrites, so it only ever holds the most recently bound
        // item.
        appShort = installedApps.get(position);


        holder.mAppIcon.setBackground(appShort.getAppIcon());
        holder.mAppName.setText(appShort.getAppName());
        holder.packageName = appShort.getAppId();

        // The label names the action the click would take, so a public app offers "Hide" and a
        // private one offers "Show".
        if (appShort.isPublic()) {
            holder.btnHide.setText("Hide");
            holder.cv_app_tile.setCardBackgroundColor(Color.WHITE);
        } else {
            holder.btnHide.setText("Show");
            holder.cv_app_tile.setCardBackgroundColor(Color.LTGRAY);
        }

        // One shared listener for the whole list; it tells items apart by the tag set below, not
        // by which listener instance fires.
        holder.cv_app_tile.setOnClickListener(hideListener);
        holder.btnHide.setOnClickListener(hideListener);

        // Tags are set on both views because either one can be clicked; the listener reads the
        // Integer position to index the list.
        holder.cv_app_tile.setTag(position);
        holder.btnHide.setTag(position);
        // The icon is applied both as the view background and as its image drawable.
        holder.mAppIcon.setImageDrawable(appShort.getAppIcon());
    }

    @Override
    public int getItemCount() {
        return installedApps.size();
    }

    /**
     * Slides in only views whose position is beyond lastPosition; for example, binding 0, 1, 2
     * animates each one, but scrolling back to 1 afterwards does not.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public static class StoreCreatorViewHolder extends RecyclerView.ViewHolder {
        public ImageView mAppIcon;
        public TextView mAppName;
        public Button btnHide;
        public CardView cv_app_tile;
        /**
         * Empty until onBindViewHolder writes the bound app's id.
         */
        public String packageName = "";


        public StoreCreatorViewHolder(View itemView) {
            super(itemView);
            mAppIcon = (ImageView) itemView.findViewById(R.id.iv_app_logo);
            mAppName = (TextView) itemView.findViewById(R.id.tv_app_name);
            btnHide = (Button) itemView.findViewById(R.id.btnHide);
            cv_app_tile = (CardView) itemView.findViewById(R.id.cv_app_tile);
        }
    }
}
