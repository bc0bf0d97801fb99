/*
 * Drives LoginActivity's Facebook and Google buttons with accounts given as JSON in the system
 * properties facebook.account and google.account, and checks what is stored and which screen opens
 * next. Every test goes through tap, which starts the test server, sets up a fresh LoginActivity
 * and clicks one button. Success cases wait for the next started activity, then assertSignedIn
 * checks the stored preferences and asks the server for the person under the stored user id.
 * Failure cases wait for a toast and check that no activity was started. clearAccounts removes
 * both properties after each test so no account carries into the next.
 */
package com.mirivel.appdiscovery;

import static com.mirivel.appdiscovery.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mirivel.appdiscovery.activities.LocationActivity;
import com.mirivel.appdiscovery.activities.LoginActivity;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.renladex.response.model.*;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Facebook and Google sign-in: LoginActivity's buttons through the stand-in accounts. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Application context that the preference checks read from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearAccounts() {
        System.clearProperty("facebook.account");
        System.clearProperty("google.account");
    }

    @Test
    public void facebookSignInStoresTheAccountAndPictureThenOpensLocation() {
        // The picture is served by the test server, so it can be downloaded into the file that
        // assertSignedIn expects to be non-empty.
        String picture = AppTestSupport.server().url() + "/logo/com.example.notes";
        // The property must be set before tap, because the click reads the account.
        System.setProperty("facebook.account", "{\"id\":\"1001\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\","
                + "\"last_name\":\"Lee\",\"email\":\"ann.fb@example.com\",\"gender\":\"female\","
                + "\"link\":\"https://www.facebook.com/ann\",\"age_range_min\":21,\"picture\":\"" + picture + "\","
                + "\"access_token\":\"fb-token-ann\"}");
        LoginActivity login = tap(R.id.iv_login_facebook);
        Intent next = nextActivity(login);

        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        assertSignedIn("ann.fb@example.com", "fb-token-ann", "Ann");
    }

    @Test
    public void onAFirstStartAFailedMeRequestShowsAnErrorAndStaysOnTheSignInScreen() {
        // Clearing Fabric's static initialized flag makes this run behave like a first start of
        // the app.
        ReflectionHelpers.setStaticField(Fabric.class, "initialized", false); // nothing has set up Fabric yet
        // The account starts with one token, and the token is changed after the click, before the
        // request.
        System.setProperty("facebook.account", "{\"id\":\"1003\",\"access_token\":\"fb-token-old\"}");
        LoginActivity login = tap(R.id.iv_login_facebook);
        // the session is no longer valid when the "me" request is made
        System.setProperty("facebook.account", "{\"id\":\"1003\",\"access_token\":\"fb-token-new\"}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong! Please try again", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the user stays on the sign-in screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutConnectionNeitherButtonSignsIn() {
        // An account with only an id and an email; with no connection it must never be used.
        System.setProperty("facebook.account", "{\"id\":\"1002\",\"email\":\"nobody@example.com\"}");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.iv_login_facebook, R.id.iv_login_google}) {
            // Resetting per button keeps the first button's toast from satisfying the second
            // check.
            ShadowToast.reset();
            LoginActivity login = tap(button);
            // Idling runs the main-thread work that shows the toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("No internet connection found", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
            // The loggedIn flag stays false after each failed attempt.
            assertFalse(SharedPreferenceHelper.getSharedPreferenceBoolean(context, "loggedIn", false));
        }
    }

    @Test
    public void googleSignInStoresTheAccountAndPictureThenOpensLocation() {
        String picture = AppTestSupport.server().url() + "/logo/com.example.chess";
        System.setProperty("google.account", "{\"id\":\"1077\",\"name\":\"Bo Ray\",\"first_name\":\"Bo\","
                + "\"last_name\":\"Ray\",\"email\":\"bo.g@example.com\",\"gender\":\"male\","
                + "\"link\":\"https://plus.google.com/1077\",\"picture\":\"" + picture + "\","
                + "\"access_token\":\"ya29.bo\"}");
        LoginActivity login = tap(R.id.iv_login_google);
        Intent next = nextActivity(login);

        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        assertSignedIn("bo.g@example.com", "ya29.bo", "Bo");
    }

    @Test
    public void googleFailuresShowTheirReasonAndStayOnTheSignInScreen() {
        // no account on the device: connection fails without a resolution
        LoginActivity login = tap(R.id.iv_login_google);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not connect to G+. Kindly try again.", ShadowToast.getTextOfLatestToast());

        // an account without a token: GoogleAuthUtil's reason is shown
        ShadowToast.reset();
        // This account has no access_token, unlike the successful Google account.
        System.setProperty("google.account", "{\"id\":\"1078\",\"email\":\"cy.g@example.com\",\"picture\":\"x\"}");
        // Clicks again on the same screen rather than building a new one through tap.
        login.findViewById(R.id.iv_login_google).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("NeedPermission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SharedPreferenceHelper.getSharedPreferenceBoolean(context, "loggedIn", false));
    }

    private static LoginActivity tap(int button) {
        // The server is started before the activity is built, so any calls it makes during setup
        // have a backend.
        AppTestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        return login;
    }

    private static Intent nextActivity(LoginActivity login) {
        // peek leaves the Intent in the shadow's queue while polling; get then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The preferences LoginActivity stores, and the server's person they name. */
    private void assertSignedIn(String email, String token, String firstName) {
        assertTrue(SharedPreferenceHelper.getSharedPreferenceBoolean(context, "loggedIn", false));
        // Both flags must be true after a successful sign-in.
        assertTrue(SharedPreferenceHelper.getSharedPreferenceBoolean(context, "newPerson", false));
        assertEquals(email, SharedPreferenceHelper.getSharedPreferenceString(context, "userEmail", ""));
        assertEquals(token, SharedPreferenceHelper.getSharedPreferenceString(context, "userToken", ""));
        // The stored photo URL lies under the server's /images/ path, not at the picture URL the
        // account gave.
        assertTrue(SharedPreferenceHelper.getSharedPreferenceString(context, "userPhoto", "")
                .startsWith(AppTestSupport.server().url() + "/images/"));
        assertTrue(new File(SharedPreferenceHelper.getSharedPreferenceString(context, "userPhotoPath", "")).length() > 0);

        // -1 is returned when no id was stored; the server lookup below then has to find the
        // person by the stored id.
        long id = SharedPreferenceHelper.getSharedPreferenceLong(context, "userId", -1);
        Person answer = AppTestSupport.<MirivelResponseWithData<Person>>call(cb -> AppTestSupport.api().getPersonInfo(id, cb)).getData();
        // The first name comes back from the server, so the sign-in created a person there with
        // the account's name.
        assertEquals(firstName, answer.getFirstName());
    }
}
