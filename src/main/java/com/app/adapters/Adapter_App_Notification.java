/*
 * Backs a ListView of notification rows by inflating the app notification layout and reusing it
 * through the view holder pattern; it reports ten rows and binds no data into them.
 */
package com.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.util.ui_ToastMessage;
import com.renladex.api.ApiClient;
import com.renladex.response.model.AppDetails;
import com.mirivel.appdiscovery.R;

public class Adapter_App_Notification extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private final ui_ToastMessage obj_toast = ui_ToastMessage.getInstance();
    private final ApiClient apiClient = ApiClient.getInstance();
    Activity curr_activity;
    Context curr_context;

    public Adapter_App_Notification(Activity activity, Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        curr_activity = activity;
        curr_context = context;
    }

    @Override
    public int getCount() {
        // Fixed count: the list always shows ten rows.
        return 10;
    }

    @Override
    public AppDetails getItem(int i) {
        // Returns null for every position, so callers can't get a row's AppDetails from here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {

        try {
            ViewHolder mVHolder = null;
            // A new row gets its layout inflated and an empty holder attached as its tag; a
            // recycled row reads the holder back from that tag.
            if (converView == null) {
                converView = mLayoutInflater.inflate(R.layout.adapter_app_notification, parent, false);
                mVHolder = new ViewHolder();

                converView.setTag(mVHolder);
            } else {
                mVHolder = (ViewHolder) converView.getTag();
            }
        } catch (Exception e) {
            // Any exception is printed, and the view as it stands at that point is returned.
            e.printStackTrace();
        }
        return converView;
    }

    /**
     * Widget slots for one row; getView attaches an instance to each row but assigns none of these
     * fields.
     */
    static class ViewHolder {

        TextView tv_recommended_app_name;
        TextView tv_recommended_app_category;
        LinearLayout ll_app_attached;
        TextView tv_app_description;
        TextView tv_rupees;
        ImageView iv_timeline_recommended_user;
    }
}
