package com.mirivel.appdiscovery.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.renladex.response.model.Setting;
import com.mirivel.appdiscovery.R;

import io.fabric.sdk.android.Fabric;

/**
 * Screen of notification toggles; each click gathers all switch states into a Setting.
 */
public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener {

    Setting setting;
    private Toolbar toolbar;
    private SwitchCompat sc_notifications_follows, sc_notifications_downloads, sc_notifications_comment_post, sc_notifications_comment_I_commented, sc_notifications_like_my_post;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_notifications);

        toolbar = (Toolbar) findViewById(R.id.toolbar_notifications);
        sc_notifications_follows = (SwitchCompat) findViewById(R.id.sc_notifications_follows);
        sc_notifications_downloads = (SwitchCompat) findViewById(R.id.sc_notifications_downloads);
        sc_notifications_comment_post = (SwitchCompat) findViewById(R.id.sc_notifications_comment_post);
        sc_notifications_comment_I_commented = (SwitchCompat) findViewById(R.id.sc_notifications_comment_I_commented);
        sc_notifications_like_my_post = (SwitchCompat) findViewById(R.id.sc_notifications_like_my_post);

        // Every switch starts on, whatever the user chose before.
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

        // Stays null until the user flips a switch, which lets back-press tell whether anything
        // changed.
        setting = null;
        progress = new ProgressDialog(this);
        progress.setMessage("Updating settings..");
        toolbar.setTitle(getString(R.string.title_activity_notifications));
    }

    @Override
    public void onBackPressed() {
        // Nothing is sent to the server here, so the collected setting is discarded when the
        // screen closes.
        if (setting != null) {
        }
        super.onBackPressed();
        finish();
        overridePendingTransition(R.animator.push_down_in, R.animator.push_down_out);
    }



    @Override
    public void onClick(View v) {
        // Builds a fresh snapshot of all five switches on each click, not only the one that
        // changed.
        setting = new Setting();
        setting.setFriendDownloadApp(sc_notifications_downloads.isChecked());
        setting.setSomeoneCommentOnCommentedPost(sc_notifications_comment_I_commented.isChecked());
        setting.setSomeoneCommentOnPost(sc_notifications_comment_post.isChecked());
        setting.setSomeoneFollowMe(sc_notifications_follows.isChecked());
        setting.setSomeoneLikePost(sc_notifications_like_my_post.isChecked());
    }
}
