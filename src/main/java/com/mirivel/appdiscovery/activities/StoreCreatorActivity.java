package com.mirivel.appdiscovery.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.mirivel.appdiscovery.R;

import io.fabric.sdk.android.Fabric;

/**
 * Hosts StoreCreatorFragment (declared in the layout), which holds its own toolbar, app grid and
 * Next button.
 */
public class StoreCreatorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_store_creator);
    }
}
