/*
 * Robolectric tests of the app's first-run screens: the store creator, the follow-first screen and
 * the screen shown for newly installed apps. Each test signs a person in and, where apps matter,
 * registers packages with the shadow package manager and hands them to the InstalledAppsManager
 * singleton as new apps. It then drives the activity by clicking its views, and checks the next
 * started activity and what the backend reports through AppTestSupport's API calls. freshProcess
 * clears the singleton before each test so one test's new-apps list cannot leak into the next.
 */
package com.mirivel.appdiscovery;

import static com.mirivel.appdiscovery.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.appdiscovery.activities.FollowFirstActivity;
import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.NewAppInstalledActivity;
import com.mirivel.appdiscovery.activities.StoreCreatorActivity;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;
import com.renladex.api.Retrofit_Request;
import com.renladex.response.model.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The store creator, follow first and new apps since the last sync. */
@RunWith(RobolectricTestRunner.class)
public class StoreSetupTest {

    /**
     * The Robolectric application, used for shared preferences, the shadow package manager and the
     * singleton lookup.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        // Sets the private static "instance" field to null through reflection, so the next
        // getInstance builds a new manager instead of returning one filled by an earlier test.
        java.lang.reflect.Field instance = InstalledAppsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void storeCreatorSendsEachAppWithItsFlagKeepingTheChoicesAcrossAFailure() throws Exception {
        long me = AppTestSupport.signIn("Ada", "ada.store@example.com");
        InstalledAppsManager apps = newApps("com.example.notes", "Pocket Notes", "com.example.chess", "Pawnstorm Chess");
        Activity activity = Robolectric.buildActivity(StoreCreatorActivity.class).setup().get();
        // Reads the current collapsed title colour through reflection, via the layout's private
        // "collapsingTextHelper" object and its getCurrentCollapsedTextColor method.
        java.lang.reflect.Field title = CollapsingToolbarLayout.class.getDeclaredField("collapsingTextHelper");
        title.setAccessible(true);
        Object helper = title.get(activity.findViewById(R.id.ct_store_creator));
        java.lang.reflect.Method color = helper.getClass().getMethod("getCurrentCollapsedTextColor");
        color.setAccessible(true);
        assertEquals(Color.WHITE, (int) color.invoke(helper)); // primary_text_white
        List<View> tiles = items(activity.findViewById(R.id.rv_store_creator_apps_list));
        assertEquals(2, tiles.size());
        View chess = tile(tiles, "Pawnstorm Chess");
        assertNotNull(((ImageView) chess.findViewById(R.id.iv_app_logo)).getDrawable());
        // Hiding flips the button's text to "Show"; the list is laid out again and the tile looked
        // up anew so the check reads the view after the click is handled.
        chess.findViewById(R.id.btnHide).performClick();
        chess = tile(items(activity.findViewById(R.id.rv_store_creator_apps_list)), "Pawnstorm Chess");
        assertEquals("Show", ((Button) chess.findViewById(R.id.btnHide)).getText().toString());

        // An "expired" token makes the upload fail, so the test expects the error toast, no
        // started activity and both apps still listed as new; the hidden choice must survive for
        // the retry.
        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "expired");
        activity.findViewById(R.id.btn_next).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong! Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, apps.getNewAppsList(context).size());

        // The token goes back to the "token-" plus email form, the same form join stores. The
        // second click then succeeds and goes on to FollowFirstActivity.
        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "token-ada.store@example.com");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(FollowFirstActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(List.of("com.example.notes"), shownApps(me)); // chess stays hidden
        // After success the new-apps list is empty, yet chess still counts as installed although
        // it was hidden.
        assertTrue(apps.getNewAppsList(context).isEmpty());
        assertTrue(apps.isAppInstalled(new AppShort("com.example.chess")));
    }

    @Test
    public void storeCreatorLeftBeforeTheAnswerStillMovesTheApps() {
        AppTestSupport.signIn("Abe", "abe.store@example.com");
        InstalledAppsManager apps = newApps("com.example.notes", "Pocket Notes");
        org.robolectric.android.controller.ActivityController<StoreCreatorActivity> screen =
                Robolectric.buildActivity(StoreCreatorActivity.class).setup();
        screen.get().findViewById(R.id.btn_next).performClick();
        // The activity is destroyed before the answer arrives, and the test then waits for the
        // list to empty, so the move must not depend on the screen being alive.
        screen.pause().stop().destroy(); // e.g. rotated before the answer
        waitFor(() -> apps.getNewAppsList(context).isEmpty());
        assertTrue(apps.isAppInstalled(new AppShort("com.example.notes")));
    }

    @Test
    public void followFirstNeedsFivePicksThenFollowsThemAndGoesHome() {
        // Six other people join so the list has more than five profiles; System.nanoTime makes
        // each email unique on a server shared between tests.
        for (int i = 0; i < 6; i++) {
            AppTestSupport.signIn("Pop" + i, "pop" + i + "." + System.nanoTime() + "@example.com");
        }
        long me = AppTestSupport.signIn("Fay", "fay.follow@example.com");
        // recreate() rebuilds the activity as a rotation would, and the list must still load on
        // the new instance.
        Activity activity = Robolectric.buildActivity(FollowFirstActivity.class).setup().recreate().get(); // rotated
        View next = activity.findViewById(R.id.btn_next);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_profiles_to_follow)).getAdapter().getItemCount() > 5);
        // The list must hold between six and fifteen profiles.
        assertTrue(((RecyclerView) activity.findViewById(R.id.rv_profiles_to_follow)).getAdapter().getItemCount() <= 15);

        List<String> picked = new ArrayList<>();
        // Next stays disabled until the fifth pick. Each earlier pick shows a countdown toast:
        // after the first (i = 0) it reads "4 more", and after the fourth (i = 3) "1 more".
        for (int i = 0; i < 5; i++) {
            assertFalse(next.isEnabled());
            View card = items(activity.findViewById(R.id.rv_profiles_to_follow)).get(i);
            picked.add(((TextView) card.findViewById(R.id.tv_follow_first_person_name)).getText().toString().trim());
            card.findViewById(R.id.ib_follow_unfollow).performClick();
            if (i < 4) {
                assertEquals((4 - i) + " more", ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(next.isEnabled());
        next.performClick();

        assertEquals(HomeActivity_Munish.class.getName(), next(activity).getComponent().getClassName());
        List<String> followed = new ArrayList<>();
        // Reads Fay's followings from the server in a page built by get_popular(0, 20) and trims
        // the joined names the same way as the picked card names.
        for (Person person : AppTestSupport.<MirivelResponseWithData<List<Person>>>call(cb -> AppTestSupport.api()
                .getPersonFollowings(me, Retrofit_Request.get_popular(0, 20), cb)).getData()) {
            followed.add((person.getFirstName() + " " + person.getLastName()).trim());
        }
        assertEquals(5, followed.size());
        assertTrue(followed.containsAll(picked));
    }

    @Test
    public void withFiveOrFewerPeopleFollowFirstGoesStraightHome() {
        // This server is stopped in the finally block whatever the outcome.
        BackendServer own = BackendServer.start(); // a server of its own, where few people exist
        try {
            // Points the app's API at the private server before any screen is built.
            System.setProperty("api.endpoint", own.url());
            join("gil.follow@example.com");
            join("hal.follow@example.com");
            Activity activity = Robolectric.buildActivity(FollowFirstActivity.class).setup().get();
            View next = activity.findViewById(R.id.btn_next);
            // Two people join and the second is the one signed in, so the list is expected to hold
            // exactly one profile.
            waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_profiles_to_follow)).getAdapter().getItemCount() == 1);
            items(activity.findViewById(R.id.rv_profiles_to_follow)).get(0).performClick(); // a pick leaves Next enabled
            assertTrue(next.isEnabled());
            next.performClick();
            assertEquals(HomeActivity_Munish.class.getName(), next(activity).getComponent().getClassName());
        } finally {
            own.stop();
            AppTestSupport.server();
        }
    }

    @Test
    public void newAppsAreAddedToTheProfileAndPostedOnlyForANewInstall() throws Exception {
        // Runs the same flow once per action. Each round signs in a new email containing the
        // action, so the two rounds' profiles and posts stay apart.
        for (String action : new String[]{ConstantFields.ADD_APPS_TO_SERVER, ConstantFields.ADD_APPS_TO_SERVER_WITHOUT_CREATING_POST}) {
            long me = AppTestSupport.signIn("Ivy", "ivy." + action + "@example.com");
            InstalledAppsManager apps = newApps("com.example.notes", "Pocket Notes", "com.example.chess", "Pawnstorm Chess");
            Intent intent = new Intent(context, NewAppInstalledActivity.class).setAction(action);
            ActivityController<NewAppInstalledActivity> started = Robolectric.buildActivity(NewAppInstalledActivity.class, intent).setup();
            // Only the ADD_APPS_TO_SERVER round is recreated, so both a rotated and an unrotated
            // screen are covered.
            Activity activity = (action.equals(ConstantFields.ADD_APPS_TO_SERVER) ? started.recreate() : started).get(); // rotated
            View chess = tile(items(activity.findViewById(R.id.rv_new_apps_installed)), "Pawnstorm Chess");
            chess.findViewById(R.id.btnHide).performClick();
            activity.findViewById(R.id.btn_next).performClick();

            assertEquals(HomeActivity_Munish.class.getName(), next(activity).getComponent().getClassName());
            assertEquals(List.of("com.example.notes"), shownApps(me));
            assertTrue(apps.isAppInstalled(new AppShort("com.example.chess")));
            assertTrue(apps.getNewAppsList(context).isEmpty());
            List<String> posted = new ArrayList<>();
            for (PostEvent event : AppTestSupport.<MirivelResponseWithData<List<PostEvent>>>call(cb -> AppTestSupport.api()
                    .getMyActivities(Retrofit_Request.get_popular(0, 20), cb)).getData()) {
                // Only APPINSTALLED posts are gathered, by app id.
                if ("APPINSTALLED".equals(event.getPost().getPostType())) {
                    posted.add(event.getPost().getAppId());
                }
            }
            // Passes the action as the assertion message; ADD_APPS_TO_SERVER must post notes only
            // (chess is hidden), while the other action posts nothing.
            assertEquals(action, action.equals(ConstantFields.ADD_APPS_TO_SERVER) ? List.of("com.example.notes") : List.of(), posted);
            // Clears the singleton between rounds, because the @Before method runs only once per
            // test.
            freshProcess();
        }
    }

    /** Signs in on whatever server api.endpoint names (AppTestSupport.signIn uses the shared one). */
    private void join(String email) {
        Person person = new Person();
        person.setFirstName(email.substring(0, 3));
        person.setEmailId(email);
        Account account = new Account();
        account.setAuthProvider(new AuthProvider("google"));
        account.setClientId(email);
        // The client secret is the same "token-" plus email that is stored as userToken below, so
        // the app's later requests carry the same token the login used.
        account.setClientSecret("token-" + email);
        person.getAccounts().add(account);
        AppTestSupport.<MirivelResponseWithData<Person>>call(cb -> AppTestSupport.api().socialLogin(person, cb));
        SharedPreferenceHelper.setSharedPreferenceString(context, "userEmail", email);
        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "token-" + email);
    }

    /**
     * Takes id and name in pairs; an odd count fails on the missing name at index i + 1.
     */
    private InstalledAppsManager newApps(String... idsAndNames) {
        List<AppShort> found = new ArrayList<>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            PackageInfo info = new PackageInfo();
            info.packageName = idsAndNames[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = idsAndNames[i];
            // Each package is installed with a blue icon, which lets the store creator test find a
            // drawable on the tile's logo.
            shadowOf(context.getPackageManager()).installPackage(info);
            shadowOf(context.getPackageManager()).setApplicationIcon(idsAndNames[i], new ColorDrawable(Color.BLUE));
            AppShort app = new AppShort(idsAndNames[i]);
            app.setAppName(idsAndNames[i + 1]);
            found.add(app);
        }
        // Obtains the singleton after the packages exist and adds the list as new apps; callers
        // keep the returned manager to check its state later.
        InstalledAppsManager apps = InstalledAppsManager.getInstance(context);
        apps.addNewApps(context, found);
        return apps;
    }

    /** The laid-out item views of a RecyclerView, after the main looper has run. */
    private static List<View> items(RecyclerView list) {
        // Runs pending main-looper work for 100 ms so posted adapter updates land. It then
        // measures at 1080 by 1920 and lays out, so only the children that fit on that screen are
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static View tile(List<View> tiles, String name) {
        for (View tile : tiles) {
            // Matches the exact app name text; no match fails the test with AssertionError.
            if (name.equals(((TextView) tile.findViewById(R.id.tv_app_name)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static Intent next(Activity activity) {
        // Waits until an activity start is recorded, then takes it off the queue, so a later call
        // looks for a later start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The apps the server shows of this person: only the public ones. */
    private List<String> shownApps(long person) {
        List<String> ids = new ArrayList<>();
        // Reads one page of the person's apps, built by get_popular(0, 20), and keeps only their
        // ids.
        for (App app : AppTestSupport.<MirivelResponseWithData<List<App>>>call(cb -> AppTestSupport.api()
                .getUserApps(person, Retrofit_Request.get_popular(0, 20), cb)).getData()) {
            ids.add(app.getAppId());
        }
        return ids;
    }
}
