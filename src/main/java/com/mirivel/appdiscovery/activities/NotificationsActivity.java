/*
 * Keeps five notification switches in step with the server. It turns them all on, then lets the
 * saved setting from getSettings overwrite them. Each switch click snapshots all five states into
 * the setting field. onBackPressed uploads that snapshot when present, holds the screen until the
 * reply, then clears the field and calls itself again to really close. A null setting means
 * nothing is pending, so back closes at once.
 */
package com.mirivel.appdiscovery.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.mirivel.appdiscovery.helper.Utilities;
import com.renladex.api.ApiClient;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.renladex.response.model.Setting;
import com.mirivel.appdiscovery.R;

import io.fabric.sdk.android.Fabric;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen of notification toggles; each click gathers all switch states into a Setting, which is
 * sent to the server when the screen closes.
 */
public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null when no switch has been clicked since the screen opened or since the last upload
     * finished; otherwise the pending upload.
     */
    Setting setting;
    private Toolbar toolbar;
    private SwitchCompat sc_notifications_follows, sc_notifications_downloads, sc_notifications_comment_post, sc_notifications_comment_I_commented, sc_notifications_like_my_post;
    /**
     * Shown only while updateSettings is in flight.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts crash reporting before the layout is set.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_notifications);

        toolbar = (Toolbar) findViewById(R.id.toolbar_notifications);
        sc_notifications_follows = (SwitchCompat) findViewById(R.id.sc_notifications_follows);
        sc_notifications_downloads = (SwitchCompat) findViewById(R.id.sc_notifications_downloads);
        sc_notifications_comment_post = (SwitchCompat) findViewById(R.id.sc_notifications_comment_post);
        sc_notifications_comment_I_commented = (SwitchCompat) findViewById(R.id.sc_notifications_comment_I_commented);
        sc_notifications_like_my_post = (SwitchCompat) findViewById(R.id.sc_notifications_like_my_post);

        // Every switch starts on until the saved setting arrives; none saved keeps them on.
        sc_notifications_follows.setChecked(true);
        sc_notifications_downloads.setChecked(true);
        sc_notifications_comment_post.setChecked(true);
        sc_notifications_comment_I_commented.setChecked(true);
        sc_notifications_like_my_post.setChecked(true);

        sc_notifications_follows.setOnClickListener(this);
        sc_notifications_downloads.setOnClickListener(this);
        sc_notifications_comment_post.setOnClickListener(this);
        sc_notifications_comment_I_commented.setOnClickListener(this);
        sc_notifications_like_my_post.setOnClickListener(this);

        // Starting at null means Back closes directly if the user changes nothing.
        setting = null;
        progress = new ProgressDialog(this);
        progress.setMessage("Updating settings..");
        toolbar.setTitle(getString(R.string.title_activity_notifications));

        ApiClient.getInstance().getApi(getApplicationContext()).getSettings(new Callback<MirivelResponseWithData<Setting>>() {
            @Override
            public void success(MirivelResponseWithData<Setting> mirivelResponse, Response response) {
                Setting saved = mirivelResponse.getData();
                // Both checks must pass; a failed flag or missing data keeps the all-on defaults.
                if (mirivelResponse.isSuccess() && saved != null) {
                    sc_notifications_follows.setChecked(saved.isSomeoneFollowMe());
                    sc_notifications_downloads.setChecked(saved.isFriendDownloadApp());
                    sc_notifications_comment_post.setChecked(saved.isSomeoneCommentOnPost());
                    sc_notifications_comment_I_commented.setChecked(saved.isSomeoneCommentOnCommentedPost());
                    sc_notifications_like_my_post.setChecked(saved.isSomeoneLikePost());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The switches stay as they are.
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A changed setting is sent first; the screen closes when the answer comes.
        if (setting != null) {
            progress.show();
            ApiClient.getInstance().getApi(getApplicationContext()).updateSettings(setting, new Callback<MirivelResponse>() {
                @Override
                public void success(MirivelResponse mirivelResponse, Response response) {
                    if (!mirivelResponse.isSuccess()) {
                        Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                    }
                    // Even a non-success reply closes the screen after the toast, so the change is
                    // not retried.
                    close();
                }

                @Override
                public void failure(RetrofitError error) {
                    Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                    close();
                }

                // setting is cleared before re-entering onBackPressed, so the second call skips
                // the upload branch and closes instead of looping.
                private void close() {
                    progress.dismiss();
                    setting = null;
                    onBackPressed();
                }
            });
            // Returning here keeps the screen open until a callback calls close.
            return;
        }
        super.onBackPressed();
        // Closes with the push-down animation, the same path used when no upload was needed.
        finish();
        overridePendingTransition(R.animator.push_down_in, R.animator.push_down_out);
    }



    @Override
    public void onClick(View v) {
        // A new Setting holds all five switches, not just the clicked one. Turning off downloads
        // yields downloads false and the other four as shown on screen.
        setting = new Setting();
        setting.setFriendDownloadApp(sc_notifications_downloads.isChecked());
        setting.setSomeoneCommentOnCommentedPost(sc_notifications_comment_I_commented.isChecked());
        setting.setSomeoneCommentOnPost(sc_notifications_comment_post.isChecked());
        setting.setSomeoneFollowMe(sc_notifications_follows.isChecked());
        setting.setSomeoneLikePost(sc_notifications_like_my_post.isChecked());
    }
}
