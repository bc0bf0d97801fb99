package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.ConstantFields;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts NewAppInstalledActivityFragment with the Next button below it. The intent action says
 * whether the profile update also creates a post: ADD_APPS_TO_SERVER does,
 * ADD_APPS_TO_SERVER_WITHOUT_CREATING_POST (and any other action) does not.
 */
public class NewAppInstalledActivity extends AppCompatActivity {

    private Activity curr_activity = NewAppInstalledActivity.this;
    private Context curr_context = this;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_new_app_installed);
        setTitle(R.string.title_activity_new_app_installed);

        btn_next = (Button) findViewById(R.id.btn_next);

        boolean isCreatePost = ConstantFields.ADD_APPS_TO_SERVER.equals(getIntent().getAction());

        // The fragment gets the button and the flag through its factory; it sets the button's
        // click listener itself.
        if (savedInstanceState == null) { // a recreated activity gets its fragment back from the system
            NewAppInstalledActivityFragment fragment = NewAppInstalledActivityFragment.newInstance(curr_activity, curr_context, btn_next, isCreatePost);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_new_app_installed_container, fragment)
                    .commit();
        }
    }
}
