/*
 * Switches a view tree between loading, error and plain states by toggling two containers found by
 * resource id: a progress container and an error container. showProgress shows only the progress
 * container. showError shows only the error container and fills its text. hideProgress and
 * hideError both hide both containers. No view references are kept between calls, so each call
 * looks the views up again in the root view passed in, and one lazily created instance is shared
 * through getInstance.
 */
package com.global.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirivel.appdiscovery.R;

public class ui_ChangeView {
    private static ui_ChangeView uniqInstance;
    /**
     * Public mutable strings that stay empty until a caller assigns them; because the instance is
     * shared, one assignment is seen by every user of getInstance.
     */
    public String error_message_api = "";
    public String error_message_empty_timeline = "";
    public String error_message_empty_notification = "";

    /**
     * Any exception is caught and ignored, such as a missing id that leaves a view null or an id
     * bound to another widget type, so the views keep whatever changes were made before it.
     */
    public void showProgress(View rootView) {
        try {

            LinearLayout ll_progress_bar = (LinearLayout) rootView.findViewById(R.id.ll_progress_bar);
            LinearLayout ll_error_message = (LinearLayout) rootView.findViewById(R.id.ll_error_message);

            ProgressBar pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            TextView tv_error_message = (TextView) rootView.findViewById(R.id.tv_error_message);

            ll_progress_bar.setVisibility(View.VISIBLE);
            ll_error_message.setVisibility(View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * Hides both containers, which has the same effect as hideError.
     */
    public void hideProgress(View rootView) {
        try {

            LinearLayout ll_progress_bar = (LinearLayout) rootView.findViewById(R.id.ll_progress_bar);
            LinearLayout ll_error_message = (LinearLayout) rootView.findViewById(R.id.ll_error_message);

            ProgressBar pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            TextView tv_error_message = (TextView) rootView.findViewById(R.id.tv_error_message);

            ll_progress_bar.setVisibility(View.GONE);
            ll_error_message.setVisibility(View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * error_message is set as given, and TextView shows a null value as empty text.
     */
    public void showError(View rootView, String error_message) {
        try {

            LinearLayout ll_progress_bar = (LinearLayout) rootView.findViewById(R.id.ll_progress_bar);
            LinearLayout ll_error_message = (LinearLayout) rootView.findViewById(R.id.ll_error_message);

            ProgressBar pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            TextView tv_error_message = (TextView) rootView.findViewById(R.id.tv_error_message);

            ll_progress_bar.setVisibility(View.GONE);
            ll_error_message.setVisibility(View.VISIBLE);

            tv_error_message.setText(error_message);

        } catch (Exception e) {

        }
    }

    public void hideError(View rootView) {
        try {

            LinearLayout ll_progress_bar = (LinearLayout) rootView.findViewById(R.id.ll_progress_bar);
            LinearLayout ll_error_message = (LinearLayout) rootView.findViewById(R.id.ll_error_message);

            ProgressBar pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            TextView tv_error_message = (TextView) rootView.findViewById(R.id.tv_error_message);

            ll_progress_bar.setVisibility(View.GONE);
            ll_error_message.setVisibility(View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * Synchronized so that two first calls cannot build separate instances.
     */
    public static synchronized ui_ChangeView getInstance() {
        if (uniqInstance == null)
            uniqInstance = new ui_ChangeView();
        return uniqInstance;
    }

}
