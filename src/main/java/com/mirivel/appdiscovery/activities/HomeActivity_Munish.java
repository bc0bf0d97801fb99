/*
 * Home screen: a tabbed, swipeable page set plus a right-side navigation drawer whose rows switch
 * pages, share a store link, open notifications, log out or open the store listing. onCreate first
 * calls init to build the pager and its tab strip, then fills the drawer header from values stored
 * in shared preferences and registers this activity as the click listener for the drawer rows and
 * menu buttons. The fields drawerHome and pager are shared state: the click handler, the
 * rating-bar touch handler and back handling all act on them. Pressing back returns to the first
 * page before the activity is allowed to close.
 */
package com.mirivel.appdiscovery.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.app.adapters.HomePagerAdapter_Munish;
import com.app.fragments.FragmentDrawer;
import com.app.fragments.HomeProfilesFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.global.ui.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class HomeActivity_Munish extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, View.OnClickListener, TabLayout.OnTabSelectedListener {
    private static final String TAG = HomeActivity_Munish.class.getSimpleName();
    private FragmentDrawer drawerFragment;
    ViewPager pager;

    private RelativeLayout rlMyApps, rlSettings, rlCurrentCity, rlRateUs;
    PagerSlidingTabStrip tabs;
    /**
     * Both this field and curr_context refer to this activity; they are passed to the pager
     * adapter, Picasso, the showcase builder and the store intents.
     */
    private Activity curr_activity = HomeActivity_Munish.this;
    private Context curr_context = this;
    private ImageView nivDrawerUser, ivShare;
    private HomePagerAdapter_Munish homePagerAdapter;
    ImageView iv_side_drawer;
    LinearLayout ll_menu;
    private RatingBar rb_nav_drawer_rating;

    private AppCompatTextView tvDrawerUsername, tvCurrentCity;
    private DrawerLayout drawerHome;
    private String username = "", userPicUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_home_munish);
        // init must run after setContentView because it looks up the pager and tab strip in the
        // inflated layout.
        init();
        drawerHome = (DrawerLayout) findViewById(R.id.dl_home_parent);
        SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userToken", "");
        username = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userName", "");
        userPicUrl = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userPhoto", "");
        // The storeCreated flag is set to true on every creation of this screen.
        SharedPreferenceHelper.setSharedPreferenceBoolean(getApplicationContext(), "storeCreated", true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_home);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        // The Up button stays hidden here; the right-side drawer is opened from ll_menu and
        // iv_side_drawer in onClick instead.
        ab.setDisplayHomeAsUpEnabled(false);
        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment gets the same DrawerLayout that drawerHome holds, so both control
        // one drawer.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.dl_home_parent), toolbar);
        drawerFragment.setDrawerListener(this);
        rb_nav_drawer_rating = (RatingBar) findViewById(R.id.rb_nav_drawer_rating);
        nivDrawerUser = (ImageView) findViewById(R.id.niv_home_nav_user);
        tvDrawerUsername = (AppCompatTextView) findViewById(R.id.tv_nav_username);
        // The header picture comes from the local file path stored as userPhotoPath and is drawn
        // through RoundedTransformation into the drawer's user image.
        Uri imageUri = Uri.fromFile(new File(SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userPhotoPath", "")));
        Picasso.with(curr_context).load(imageUri).transform(new RoundedTransformation(2, 0)).into(nivDrawerUser);
        tvDrawerUsername.setText(username);

        rlMyApps = (RelativeLayout) findViewById(R.id.rl_nav_drawer_my_apps);
        rlSettings = (RelativeLayout) findViewById(R.id.rl_nav_drawer_settings);
        rlCurrentCity = (RelativeLayout) findViewById(R.id.rl_nav_drawer_current_city);
        tvCurrentCity = (AppCompatTextView) findViewById(R.id.tv_nav_drawer_current_city);
        rlRateUs = (RelativeLayout) findViewById(R.id.rl_nav_drawer_rating);
        ivShare = (ImageView) findViewById(R.id.iv_nav_drawer_share);
        iv_side_drawer = (ImageView) findViewById(R.id.iv_side_drawer);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);

        // The city label shows the stored userCity value as it was when the screen was created.
        tvCurrentCity.setText(SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userCity", ""));
        rlMyApps.setOnClickListener(this);
        rlSettings.setOnClickListener(this);
        rlCurrentCity.setOnClickListener(this);
        rlRateUs.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        findViewById(R.id.rl_nav_drawer_notifications).setOnClickListener(this);
        iv_side_drawer.setOnClickListener(this);
        ll_menu.setOnClickListener(this);

        // Touching the rating bar opens the app's store page instead of rating in place.
        rb_nav_drawer_rating.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift of the finger acts, so one tap or drag opens one store listing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    drawerHome.closeDrawers();
                    showAppInPlayStoreListener();
                }
                // Returning true consumes every touch, so the RatingBar never changes its own
                // stars.
                return true;
            }
        });
    }

    /**
     * Exceptions in this setup are caught and dropped, so onCreate goes on to the drawer setup
     * even if the pager is only partly configured.
     */
    private void init() {
        try {
            tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            pager = (ViewPager) findViewById(R.id.pager);

            homePagerAdapter = new HomePagerAdapter_Munish(getSupportFragmentManager(), curr_activity, curr_context);
            pager.setAdapter(homePagerAdapter);
            // Keeps up to two pages on each side of the current one alive, so nearby tabs keep
            // their fragment state while swiping.
            pager.setOffscreenPageLimit(2);
            tabs.setViewPager(pager);
            tabs.setDividerColor(Color.TRANSPARENT);
            tabs.setShouldExpand(true);
            // 4 dp converted to pixels for the current screen; at a density of 2.0 this gives an 8
            // px gap between pages.
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            pager.setPageMargin(pageMargin);
            pager.setCurrentItem(0);

            // The listener is set on the tab strip rather than on the pager, so the strip keeps
            // its own page tracking and forwards page changes here.
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            break;
                        case 1:
                            // The Handler is created on the main thread, and the 500 ms delay lets
                            // the swipe to page 1 finish before the showcase is drawn over it; the
                            // target view is read from HomeProfilesFragment only when the Runnable
                            // runs.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    presentShowcaseSequence(HomeProfilesFragment.ProfilesShowcaseView);
                                }
                            }, 500);
                            break;

                        case 2:
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * A null target shows nothing. The singleUse ID is what marks the hint as already seen, so a
     * different ID string would show it again to users who dismissed it.
     */
    private void presentShowcaseSequence(View view) {
        if (view != null) {
            new MaterialShowcaseView.Builder(curr_activity)
                    .setTarget(view).setDismissText("GOT IT")
                    .setContentText("Follow interesting profiles and get better APP recommendations on your Timeline")
                    .singleUse("HomeActivity_Munish") // provide a unique ID used to ensure it is only shown once
                    .show();
        }
    }

    /**
     * Taps on drawer rows arrive through onClick, using listeners set in onCreate, not through
     * this callback.
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {
    }

    @Override
    public void onClick(View v) {
        getString(R.string.app_name);
        switch (v.getId()) {
            // The menu layout and the side-drawer icon do the same thing: each toggles the drawer
            // attached to the right edge.
            case R.id.ll_menu:
                if (drawerHome.isDrawerOpen(Gravity.RIGHT)) {
                    drawerHome.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerHome.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.iv_side_drawer:
                if (drawerHome.isDrawerOpen(Gravity.RIGHT)) {
                    drawerHome.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerHome.openDrawer(Gravity.RIGHT);
                }
                break;

            case R.id.rl_nav_drawer_my_apps:
                // Jumps with animation to page index 3; if the adapter has fewer than four pages,
                // ViewPager clamps to the last one.
                pager.setCurrentItem(3, true);
                drawerHome.closeDrawers();
                break;

            // The settings row logs the user out rather than opening a settings screen.
            case R.id.rl_nav_drawer_settings:
                logout();
                break;

            case R.id.rl_nav_drawer_current_city:
                drawerHome.closeDrawers();
                break;

            case R.id.rl_nav_drawer_rating:
                drawerHome.closeDrawers();
                break;

            case R.id.iv_nav_drawer_share:
                // The stored user name goes into the referrer extra, while the subject and text
                // carry a fixed invitation and store link; the chooser lets the user pick the
                // target app.
                String mUserName = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userName", "");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_REFERRER_NAME, mUserName);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Come join me on Mirivel - Meet your friends and find out what apps you should be using.");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.app.mirivel");
                shareIntent.setType("text/*");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
                drawerHome.closeDrawers();
                break;

            // The drawer is closed before the notifications screen starts, which slides in with
            // the push-up animation pair.
            case R.id.rl_nav_drawer_notifications:
                drawerHome.closeDrawers();
                Intent notificationsIntent = new Intent(this, NotificationsActivity.class);
                startActivity(notificationsIntent);
                this.overridePendingTransition(R.animator.push_up_in, R.animator.push_up_out);
                break;

            default:
                break;
        }
    }

    /**
     * Clearing removes every stored preference, including the user name, photo path and city read
     * in onCreate, before going to the splash screen.
     */
    private void logout() {
        SharedPreferenceHelper.clear(getApplicationContext());
        showSplash();
    }

    /**
     * finish removes this screen from the back stack, so pressing back on the splash screen does
     * not return here.
     */
    private void showSplash() {
        Intent successIntent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(successIntent);
        overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
        finish();
    }

    /**
     * The market scheme is tried first. When no installed app handles it, startActivity throws
     * ActivityNotFoundException and the same package is opened as a web store URL instead.
     */
    public void showAppInPlayStoreListener() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            curr_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * In these TabLayout callbacks, every position from 0 to 4 and the default case just break, so
     * selecting, unselecting or reselecting a tab does nothing here.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            default:
                break;
        }
    }

    /**
     * From any page other than the first, back slides to page 0 instead of leaving; for example,
     * from page 2 the first press shows page 0 and the second press closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }
}
