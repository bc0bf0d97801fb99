package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.mirivel.appdiscovery.R;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts FollowFirstActivityFragment with the Next button below it; the fragment enables the
 * button and handles its clicks.
 */
public class FollowFirstActivity extends AppCompatActivity {

    private Activity curr_activity = FollowFirstActivity.this;
    private Context curr_context = this;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_follow_first);
        setTitle(R.string.title_activity_follow_first);

        btn_next = (Button) findViewById(R.id.btn_next);

        if (savedInstanceState == null) { // a recreated activity gets its fragment back from the system
            FollowFirstActivityFragment fragment = FollowFirstActivityFragment.newInstance(curr_activity, curr_context, btn_next);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_follow_first_container, fragment)
                    .commit();
        }
    }
}
