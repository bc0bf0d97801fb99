package com.mirivel.appdiscovery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;

/**
 * Launcher screen: sends a signed-out user to LoginActivity and a signed-in one (the "loggedIn"
 * flag LoginActivity saves) to HomeActivity_Munish, then leaves the back stack.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logout clears every preference, so the flag reads false again after it.
        boolean loggedIn = SharedPreferenceHelper.getSharedPreferenceBoolean(getApplicationContext(), "loggedIn", false);

        Intent nextIntent;
        if (loggedIn) {
            nextIntent = new Intent(SplashActivity.this, HomeActivity_Munish.class);
        } else {
            nextIntent = new Intent(SplashActivity.this, LoginActivity.class);
        }
        startActivity(nextIntent);
        overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
        // Finished so that Back from the next screen does not return here.
        finish();
    }
}
