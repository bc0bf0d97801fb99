/*
 * Lists app search results in a RecyclerView, with an optional header row at the top and an
 * optional loading row at the bottom. The caller owns the apps, header and loading lists. A
 * non-empty header list turns position 0 into the no-results header, and a non-empty loading list
 * turns the last position into the loading card. Each result row shows the app's logo, or a letter
 * drawable, and its name, and taps go to the caller's listener with the AppDetails as the view's
 * tag.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.global.ui.Google_Text_Image;
import com.global.ui.RoundedTransformation;
import com.renladex.response.model.AppDetails;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;

import java.util.List;

public class AppSearchAdapter_Sumit extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes shared by getItemViewType and onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private Activity curr_activity;
    private Context curr_context;
    private final List<AppDetails> apps;
    private final List<Object> loading;
    private final List<Object> header;
    private final View.OnClickListener appSelectListener;
    /**
     * Chooses between the extended card layout and the compact autocomplete layout for result
     * rows; it is fixed at construction.
     */
    private boolean extendedSearch;

    VHHeader holder_header;

    public AppSearchAdapter_Sumit(
            Activity curr_activity,
            Context curr_context,
            List<AppDetails> apps,
            List<Object> loading,
            List<Object> header,
            View.OnClickListener appSelectListener,
            boolean extendedSearch) {

        this.curr_activity = curr_activity;
        this.curr_context = curr_context;
        this.apps = apps;
        this.loading = loading;
        this.header = header;
        this.appSelectListener = appSelectListener;
        this.extendedSearch = extendedSearch;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_search_no_results, parent, false);
            holder = new VHHeader(v);
        }else if (viewType == TYPE_ITEM) {
//inflate your layout and pass it to view holder
            View view;
            if (extendedSearch) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.extender_app_search_item_card, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app_autocomplete_item, parent, false);
            }
            AppSearchViewHolder vh = new AppSearchViewHolder(view);
            // The caller's listener is attached once per holder here; onBindViewHolder only swaps
            // the tag, so recycled rows report the app they now show.
            vh.ll_app_search.setOnClickListener(appSelectListener);

            holder = vh;

        }else if (viewType == TYPE_FOOTER) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_card, parent, false);
            holder = new VHFooter(view);
        } else {

            // Reached only for a code other than the three above.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_adapter, int i) {
        if (holder_adapter instanceof AppSearchViewHolder) {
            AppSearchViewHolder holder = (AppSearchViewHolder)holder_adapter;
            AppDetails app = apps.get(i);

            // Needs a non-null app name; the letter drawable is the placeholder while the logo
            // loads, and the logo itself when there is no URL.
            TextDrawable td1 = Google_Text_Image.getDrawable(app.getName().toUpperCase(), Google_Text_Image.CHAR_TWO);

            if(app.getAppLogoURL() != null && app.getAppLogoURL().trim().length() > 0){
                Picasso
                        .with(curr_context)
                        .load(app.getAppLogoURL())
                        .transform(new RoundedTransformation(2,0))
                        .placeholder(td1)
                        .into(holder.iv_app_logo);
            }else{
                holder.iv_app_logo.setImageDrawable(td1);
            }

            holder.tv_app_name.setText(app.getName());
            holder.ll_app_search.setTag(app);

        }
    }


    @Override
    public int getItemCount() {
        // Total rows: results plus one per header entry and one per loading entry.
        return apps.size() + loading.size() +  header.size();
    }

    public static class AppSearchViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_app_logo;
        private TextView tv_app_name;
        public LinearLayout ll_app_search;

        public AppSearchViewHolder(View itemView) {
            super(itemView);
            iv_app_logo = (ImageView) itemView.findViewById(R.id.iv_app_logo);
            tv_app_name = (TextView) itemView.findViewById(R.id.tv_app_name);
            ll_app_search = (LinearLayout) itemView.findViewById(R.id.ll_app_search);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first, so position 0 is the header even when it is also the last
        // row. With 1 header entry, 3 apps and 1 loading entry the count is 5: position 0 is the
        // header, positions 1 to 3 are item types and position 4 is the footer.
        return isPositionHeader(position) ? TYPE_HEADER : isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }
    private boolean isPositionFooter(int position) {
        // True only at the last position while loading is non-empty.
        return loading.size() > 0 && position == getItemCount() - 1;
    }

    private boolean isPositionHeader(int position) {
        // True only at position 0 while header is non-empty.
        return header.size() > 0 && position == 0;
    }

    class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    class VHFooter extends RecyclerView.ViewHolder {
        public VHFooter(View itemView) {
            super(itemView);
        }
    }
}
