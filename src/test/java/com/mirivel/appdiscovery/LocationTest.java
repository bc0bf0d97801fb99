/*
 * Covers the location screen from a simulated GPS fix, through reverse geocoding, to the screen
 * that follows it, along with the installed-app scan run at start and the package-change receiver.
 * A shadow geocoder answers with whatever address a test puts in its static list, and fix feeds a
 * matching Location through the shadowed LocationManager, idling the main looper before and after.
 * Server state is read back through serverApps and person, and asynchronous results are awaited
 * with waitFor. Each test starts with a fresh InstalledAppsManager singleton and with the app scan
 * marked as finished.
 */
package com.mirivel.appdiscovery;

import static com.mirivel.appdiscovery.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.mirivel.appdiscovery.activities.HomeActivity_Munish;
import com.mirivel.appdiscovery.activities.LocationActivity;
import com.mirivel.appdiscovery.activities.NewAppInstalledActivity;
import com.mirivel.appdiscovery.activities.StoreCreatorActivity;
import com.mirivel.appdiscovery.application.AppController;
import com.mirivel.appdiscovery.helper.ConstantFields;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;
import com.mirivel.appdiscovery.receivers.PackageChangeReceiver;
import com.mirivel.appdiscovery.services.InstalledPackageService;
import com.renladex.response.model.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** LocationActivity (from the fix to the next screen), the app scan at start and package changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.CityGeocoder.class)
public class LocationTest {

    /** Android's geocoder answering with the address the test sets (the activity builds a new one per fix). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static, so the shadow Robolectric creates for each new Geocoder sees the same list; it
         * starts empty, so any lookup made before a test calls fix finds no address.
         */
        static List<Address> addresses = List.of();

        /**
         * Ignores the coordinates and maxResults, so every lookup returns the one list the test
         * preset.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /**
     * One application context serves preferences, the package manager and system-service lookups
     * for every test.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        AppTestSupport.server();
        // Clears the private static singleton by reflection so getInstance builds a new manager,
        // rather than keeping app lists from an earlier test in the same JVM; renaming that field
        // makes getDeclaredField throw and fails every test here.
        java.lang.reflect.Field instance = InstalledAppsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Marks the scan as finished so the location screen is not held back; tests that need the
        // wait clear the flag themselves.
        AppController.appsLoaded = true;
    }

    @Test
    public void aFixShowsTheCityAndNextSavesItThenOpensTheStoreCreatorOnceAppsAreLoaded() {
        long id = AppTestSupport.signIn("Lia", "lia.location@example.com");
        // A true newPerson flag takes the first-run route to the store creator, while the
        // returning-person test sets it to false.
        SharedPreferenceHelper.setSharedPreferenceBoolean(context, "newPerson", true);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // The preset address supplies the locality shown as the city, and Next later saves its
        // admin area, country name and country code.
        fix(activity, address("Pune", "Maharashtra", "India", "IN"));

        assertEquals("Pune", ((TextView) activity.findViewById(R.id.tv_location_current)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());

        // Cleared only after the fix, so the screen can save the place but must then wait for the
        // scan before it moves on.
        AppController.appsLoaded = false;
        activity.findViewById(R.id.btn_next).performClick();
        // The save reaches the server asynchronously, so the test polls the stored person until
        // the city appears.
        waitFor(() -> "Pune".equals(person(id).getCurrentCity()));
        assertEquals("Maharashtra", SharedPreferenceHelper.getSharedPreferenceString(context, "state", ""));
        assertEquals("India", SharedPreferenceHelper.getSharedPreferenceString(context, "country", ""));
        assertEquals("IN", SharedPreferenceHelper.getSharedPreferenceString(context, "countryCode", ""));
        // Two seconds of main-looper time pass with the scan still pending, and no activity may
        // start during that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).peekNextStartedActivity()); // still waiting for the app scan

        AppController.appsLoaded = true;
        // Setting the flag lets the pending wait finish; next polls until the start is recorded.
        assertEquals(StoreCreatorActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aReturningPersonSyncsTheProfileAndIsOfferedTheAppsItLacks() {
        AppTestSupport.signIn("Max", "max.location@example.com");
        SharedPreferenceHelper.setSharedPreferenceBoolean(context, "newPerson", false);
        // The server profile lists notes and chess, while the phone's new-app list holds notes and
        // weather, so only notes is present in both.
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().createProfile(profile("com.example.notes", "com.example.chess"), cb));
        InstalledAppsManager apps = InstalledAppsManager.getInstance(context);
        apps.addNewApps(context, Arrays.asList(new AppShort("com.example.notes"), new AppShort("com.example.weather")));

        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        fix(activity, address("Oslo", "Oslo", "Norway", "NO"));
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = next(activity);

        assertEquals(NewAppInstalledActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConstantFields.ADD_APPS_TO_SERVER_WITHOUT_CREATING_POST, next.getAction());
        // The sync removes chess from the server because the phone's list does not contain it.
        assertEquals(List.of("com.example.notes"), serverApps()); // chess is no longer on the phone
        assertTrue(apps.isAppInstalled(new AppShort("com.example.notes")));
        // Notes moves from new to installed, leaving weather as the app offered on the next
        // screen.
        assertEquals(List.of(new AppShort("com.example.weather")), apps.getNewAppsList(context));
    }

    @Test
    public void gpsOffAsksToEnableItAndWithoutAFixSkipGoesOnWithoutALocation() {
        AppTestSupport.signIn("Noa", "noa.location@example.com");
        SharedPreferenceHelper.setSharedPreferenceBoolean(context, "newPerson", false);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off during setup, the enable-GPS dialog appears once the looper
        // idles.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your GPS seems to be disabled, enable to continue", message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location-settings screen.
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and then resuming stands in for returning from settings with GPS now on; no
        // location is simulated afterwards.
        controller.pause().resume(); // back from the settings screen, and no fix arrives
        // Six seconds is longer than the five-second wait for a fix, so the retry dialog must be
        // showing by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(retry).startsWith("Unable to fetch location"));
        // The negative button skips, so the screen goes home without saving a city and userCity
        // stays empty.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(HomeActivity_Munish.class.getName(), next(controller.get()).getComponent().getClassName());
        assertEquals("", SharedPreferenceHelper.getSharedPreferenceString(context, "userCity", ""));
    }

    @Test
    public void withoutAFixOneRetryIsOfferedFiveSecondsAfterTheLastStartAndWhenTheClientCannotConnect() {
        AppTestSupport.signIn("Eli", "eli.location@example.com");
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        // Three seconds pass after the first start, then the resume starts the five-second window
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().resume(); // back from another screen within the five seconds
        // Five and a half seconds after the first start but only 2.5 after the resume, no dialog
        // may have appeared, which shows the timer counts from the last start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, retryDialogs());
        // Five and a half seconds after the resume, exactly one retry dialog has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, retryDialogs());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A failed client connection offers a second retry dialog, and no progress dialog may
        // still be showing.
        controller.get().onConnectionFailed(new ConnectionResult(7 /* NETWORK_ERROR */, null));
        assertEquals(2, retryDialogs());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void startingTheAppRecordsTheNonSystemAppsAsNewApps() {
        // One ordinary app and one flagged FLAG_SYSTEM; only the first should be recorded as a new
        // app.
        install("com.example.notes", "Pocket Notes", 0);
        install("com.android.systemclock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        // Cleared so the wait below detects the scan finishing.
        AppController.appsLoaded = false;

        // Starting the app only queued the service intent, so the test builds the IntentService
        // itself and delivers that intent with flags 0 and start id 1.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(InstalledPackageService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(InstalledPackageService.class, started).create().startCommand(0, 1);
        waitFor(() -> AppController.appsLoaded);

        List<AppShort> apps = InstalledAppsManager.getInstance(context).getNewAppsList(context);
        assertTrue(apps.contains(new AppShort("com.example.notes")));
        assertFalse(apps.contains(new AppShort("com.android.systemclock")));
        // The name stored for the app is the label given to install as nonLocalizedLabel.
        assertEquals("Pocket Notes", apps.get(apps.indexOf(new AppShort("com.example.notes"))).getAppName());
    }

    @Test
    public void aNewPackageIsANewAppAndARemovedOneLeavesTheServerTenSecondsLaterUnlessItComesBack() {
        AppTestSupport.signIn("Uma", "uma.packages@example.com");
        AppTestSupport.<MirivelResponse>call(cb -> AppTestSupport.api().createProfile(
                profile("com.example.notes", "com.example.chess"), cb));
        InstalledAppsManager apps = InstalledAppsManager.getInstance(context);

        // A removal marks the app uninstalled at once, while its removal from the server waits ten
        // seconds.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
        assertTrue(apps.isAppUninstalled(new AppShort("com.example.notes")));
        // chess is updated: added again before the 10 s are over
        install("com.example.chess", "Pawnstorm Chess", 0);
        // Reinstalling chess within that window cancels its pending removal and does not list it
        // as a new app, as the last assertion checks.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chess");
        // After ten seconds the delayed removal of notes is due, but chess's was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        install("com.example.weather", "Skycast Weather", 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.weather");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The newly added app heads the new-app list.
        assertEquals("Skycast Weather", apps.getNewAppsList(context).get(0).getAppName());

        // The server keeps only chess, and notes leaves the uninstalled list once the server has
        // accepted the removal.
        waitFor(() -> serverApps().equals(List.of("com.example.chess")));
        waitFor(() -> !apps.isAppUninstalled(new AppShort("com.example.notes")));
        assertFalse(apps.isAppUninstalled(new AppShort("com.example.chess")));
        assertEquals(List.of(new AppShort("com.example.weather")), apps.getNewAppsList(context)); // not chess
    }

    @Test
    public void aRemovalTheServerRefusesStaysPending() {
        AppTestSupport.signIn("Ivo", "ivo.packages@example.com");
        // A token the server refuses makes the delayed removal fail, so the app must still be
        // marked uninstalled afterwards.
        SharedPreferenceHelper.setSharedPreferenceString(context, "userToken", "expired");
        InstalledAppsManager apps = InstalledAppsManager.getInstance(context);

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> apps.isAppUninstalled(new AppShort("com.example.notes")));
    }

    /**
     * Registers a package with the shadow package manager; flags decide whether the scan treats it
     * as a system app.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** To the manifest's receiver (named, since Robolectric registers its filter without the data scheme). */
    private void broadcast(String action, String packageName) {
        // The package name goes after the "package:" scheme, and idling the looper delivers the
        // broadcast before the method returns.
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)).setClass(context, PackageChangeReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every retry dialog shown so far, whether open or dismissed, by its message prefix.
     */
    private static long retryDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && message(d).startsWith("Unable to fetch location")).count();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message view of the dialog; a dialog with no message view makes this
        // throw a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void fix(LocationActivity activity, Address address) {
        // Set before the fix is delivered so the geocode made for it returns this address.
        CityGeocoder.addresses = List.of(address);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        location.setTime(System.currentTimeMillis());
        // Runs main-looper work queued during setup before the location is simulated, then idles
        // again so the listener callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Address address(String city, String state, String country, String code) {
        Address address = new Address(Locale.US);
        address.setLocality(city);
        address.setAddressLine(0, "1 Main Street");
        address.setAddressLine(1, state);
        address.setAdminArea(state);
        address.setCountryName(country);
        address.setCountryCode(code);
        address.setLatitude(18.5);
        address.setLongitude(73.8);
        return address;
    }

    private static Intent next(LocationActivity activity) {
        // Polls until a start is recorded, then pops it, so a later call sees only starts made
        // after this one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds a profile with an empty display name in which each given app id is marked true.
     */
    private static Profile profile(String... appIds) {
        Profile profile = new Profile();
        profile.setDisplayName("");
        for (String appId : appIds) {
            profile.getProfileApps().add(new ProfileApp(appId, true));
        }
        return profile;
    }

    /**
     * Returns the app ids of the signed-in person's server profile in the iteration order of its
     * set, so only single-element results are compared by order.
     */
    private List<String> serverApps() {
        Profile profile = AppTestSupport.<MirivelResponseWithData<Profile>>call(
                cb -> AppTestSupport.api().getProfile(cb)).getData();
        List<String> ids = new ArrayList<>();
        for (ProfileApp app : profile.getProfileApps()) {
            ids.add(app.getAppId());
        }
        return ids;
    }

    /**
     * Fetches the person as the server holds them now, for checking saved fields.
     */
    private Person person(long id) {
        return AppTestSupport.<MirivelResponseWithData<Person>>call(
                cb -> AppTestSupport.api().getPersonInfo(id, cb)).getData();
    }
}
