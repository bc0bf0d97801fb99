/*
 * Drives the splash screen in Robolectric and checks which screen it starts next. With no sign-in
 * flag stored it starts the login screen, which is then launched by hand and checked for its intro
 * pager, page indicator and both social sign-in buttons. With the "loggedIn" preference set to
 * true it starts the home screen instead.
 */
package com.mirivel.appdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.LoginActivity;
import com.mirivel.appdiscovery.activities.SplashActivity;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch and the intro slides. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void signedOutUserGetsTheSignInScreenWithSlidesAndBothButtons() {
        AppTestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow only records the intent; Robolectric does not start the activity, so the test
        // launches it itself on the next step.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = AppTestSupport.launch(next);
        ViewPager pager = login.findViewById(R.id.vp_activity_login);
        // The slide adapter must report five pages, so adding or removing an intro slide changes
        // this count.
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(login.findViewById(R.id.ci_login).isShown());
        assertTrue(login.findViewById(R.id.iv_login_facebook).isShown());
        assertTrue(login.findViewById(R.id.iv_login_google).isShown());
    }

    @Test
    public void signedInUserGoesHome() {
        // Stored before the splash is built, so the flag is already in place when setup runs the
        // splash's routing.
        SharedPreferenceHelper.setSharedPreferenceBoolean(RuntimeEnvironment.getApplication(), "loggedIn", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity_Munish.class.getName(), next.getComponent().getClassName());
    }
}
