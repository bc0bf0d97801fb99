package com.app.custom_android_components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.renladex.api.ApiClient;

/**
 * Base of the app's simple screens. It keeps the activity as curr_context and curr_activity, holds
 * the shared ApiClient as obj_api, shows the action bar's up button (handled as a back press) and
 * lets subclasses register themselves as the click listener of their views.
 */
public abstract class Custom_AppCompatActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context curr_context;
    protected Activity curr_activity;
    protected ApiClient obj_api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curr_context = this;
        curr_activity = this;
        obj_api = ApiClient.getInstance();
    }

    /**
     * Sets the screen's layout and shows the up button.
     */
    protected void initializeView(int layoutResId) {
        setContentView(layoutResId);
        showBack();
    }

    /**
     * Shows the action bar's up button; pressing it acts as Back.
     */
    protected void showBack() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses handle their own views' clicks and call this first.
     */
    @Override
    public void onClick(View v) {
    }
}
