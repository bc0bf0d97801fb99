package com.mirivel.appdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.NotificationsActivity;
import com.mirivel.appdiscovery.activities.SplashActivity;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11 (home and its drawer) and the logout half of job 1. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static HomeActivity_Munish home(String name) {
        Context context = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn(name, name.toLowerCase() + "-home@example.com");
        SharedPreferenceHelper.setSharedPreferenceString(context, "userCity", "Lisbon");
        return Robolectric.buildActivity(HomeActivity_Munish.class).setup().get();
    }

    @Test
    public void homeShowsFourTabsAndTheDrawerRowsLeadWhereTheySay() {
        HomeActivity_Munish home = home("Hana");
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) ((android.view.ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
        assertEquals("Hana Test", ((TextView) home.findViewById(R.id.tv_nav_username)).getText().toString());
        assertEquals("Lisbon", ((TextView) home.findViewById(R.id.tv_nav_drawer_current_city)).getText().toString());

        DrawerLayout drawer = home.findViewById(R.id.dl_home_parent);
        home.findViewById(R.id.ll_menu).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        // My Apps jumps to the Me tab; Back returns to the first tab before leaving.
        home.findViewById(R.id.rl_nav_drawer_my_apps).performClick();
        assertEquals(3, pager.getCurrentItem());
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        home.findViewById(R.id.iv_nav_drawer_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Come join me on Mirivel"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        home.findViewById(R.id.rl_nav_drawer_notifications).performClick();
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() {
        HomeActivity_Munish home = home("Rita");
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        home.findViewById(R.id.rb_nav_drawer_rating).dispatchTouchEvent(touch);
        assertEquals("market://details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getData().toString());

        // No store app: the https page is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        home.findViewById(R.id.rb_nav_drawer_rating).dispatchTouchEvent(touch);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void settingsLogsOutToTheSplashScreen() {
        HomeActivity_Munish home = home("Lou");
        home.findViewById(R.id.rl_nav_drawer_settings).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SharedPreferenceHelper.getSharedPreferenceBoolean(context, "loggedIn", false));
        assertEquals("", SharedPreferenceHelper.getSharedPreferenceString(context, "userToken", ""));

        // Started again, the splash screen now sends the signed-out user to sign in.
        SplashActivity splash = (SplashActivity) AppTestSupport.launch(next);
        assertEquals("com.mirivel.appdiscovery.activities.LoginActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
