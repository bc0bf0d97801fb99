package com.mirivel.appdiscovery.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.app.custom_android_components.Custom_AppCompatActivity;
import com.app.fragments.PeopleFragment;
import com.crashlytics.android.Crashlytics;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.enums.PeopleType;

import io.fabric.sdk.android.Fabric;

/**
 * Lists the people who liked a post. PeopleFragment of type POSTLIKERS reads the post id from
 * this activity's "postId" extra.
 */
public class PostLikesActivity extends Custom_AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        initializeView(R.layout.activity_post_likes);
        getSupportActionBar().setTitle(R.string.title_activity_post_likes);

        FrameLayout fl_fragment_container = (FrameLayout) findViewById(R.id.fl_fragment_container);

        // After a recreation the fragment manager restores the list fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new PeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("peopleType", PeopleType.POSTLIKERS.toString());
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(fl_fragment_container.getId(), fragment)
                .commit();
    }
}
