/*
 * Gets the device's position from the fused location provider, reverse-geocodes it into a Person
 * and stores the pieces in shared preferences, then enables the Next button. Next sends that
 * Person to the server, waits for the application-wide apps-loaded flag, and then picks the next
 * screen: new users go to the store creator, and others have their server app list synced against
 * local installs first. The Google API client is connected in onResume and disconnected on pause,
 * stop and destroy. The progress dialog, the locationFetched flag and the timeout handler are
 * shared by the location callbacks, the retry dialog and the server calls.
 */
package com.mirivel.appdiscovery.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renladex.api.ApiClient;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.Image;
import com.renladex.response.model.Person;
import com.renladex.response.model.Profile;
import com.renladex.response.model.ProfileApp;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.application.AppController;
import com.mirivel.appdiscovery.exceptions.LocationFetchException;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.interfaces.MirivelCallback;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as connection callback, connection-failure listener and location listener, so
 * the one GoogleApiClient and the fused provider report back into the methods below.
 */
public class LocationActivity extends FragmentActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Singleton client; each server call gets its API object through getApi with the application
     * context.
     */
    ApiClient apiClient = ApiClient.getInstance();
    private static final String TAG = "Location Activity";
    /**
     * One dialog is reused for the location wait, the server update and the sync messages;
     * changeLoadingMessage swaps its text.
     */
    ProgressDialog progress;
    private AppCompatTextView tvCurrentLocation;
    private Button btn_next;

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    private boolean mRequestingLocationUpdates = false;
    /**
     * Built once in createLocationRequest and reused on every reconnect.
     */
    private LocationRequest mLocationRequest;

    // Location updates intervals in milliseconds
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FASTEST_INTERVAL = 5000; // 5 sec
    /**
     * Together with the low-power priority, later fixes are only reported after a move of this
     * size; updates are stopped after the first fix anyway.
     */
    private static int DISPLACEMENT = 50000; // meters

    private String imageId = "";
    private String firstName = "";
    private String lastName = "";
    private String cityName = "...";
    private String stateName = "";
    private String countryName = "";
    private String countryCode = "";
    private String latLong = "";
    private String emailId = "";
    private String accessToken = "";
    /**
     * Null until the first successful geocode; the Next button stays disabled until then, so its
     * click always passes the filled Person.
     */
    Person person;
    AlertDialog gpsAlert;
    AlertDialog retryAlert;
    Crashlytics crashlytics;
    AlertDialog errorAlert;

    // request code for the play services error resolution dialog
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Reset to false each time updates start and set true on the first location callback; the five
     * second timeout runnable reads it.
     */
    boolean locationFetched = false;
    // runs the five second no-fix timeout of startLocationUpdates
    private final Handler timeoutHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric must be set up before getInstance, because the callbacks below log through
        // crashlytics.core.
        Fabric.with(this, new Crashlytics());
        crashlytics = Crashlytics.getInstance();
        setContentView(R.layout.activity_location);
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        imageId = SharedPreferenceHelper.getSharedPreferenceString(this, "imageId", "");
        firstName = SharedPreferenceHelper.getSharedPreferenceString(this, "firstName", "");
        lastName = SharedPreferenceHelper.getSharedPreferenceString(this, "lastName", "");
        tvCurrentLocation = (AppCompatTextView) findViewById(R.id.tv_location_current);
        btn_next = (Button) findViewById(R.id.btn_next);
        accessToken = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userToken", "");
        emailId = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "userEmail", "");

        // Enabled only in displayLocation after a fix has been geocoded into person.
        btn_next.setEnabled(false);


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLocationOnServer(person);
            }
        });
    }

    /**
     * Polls the apps-loaded flag by re-posting itself every 500 ms on a new main-thread Handler,
     * with no limit on attempts, and calls showNext once the flag is true.
     */
    private void waitForApplicationsToBeLoaded() {
        if (!AppController.appsLoaded) {
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    waitForApplicationsToBeLoaded();
                }

            }, 500);

        } else {
            showNext();
        }

    }

    private void showNext() {

        // A missing "newPerson" key counts as true, so a user with no stored value goes to the
        // store creator.
        if (SharedPreferenceHelper.getSharedPreferenceBoolean(getApplicationContext(),
                "newPerson", true)) {
            showStoreCreatorActivity();
        } else {
            changeLoadingMessage("Syncing installed apps");
            // On a non-new user, fetch the server profile and compare its app list with what is
            // installed locally.
            apiClient.getApi(getApplicationContext()).getProfile(new Callback<MirivelResponseWithData<Profile>>() {
                @Override
                public void success(MirivelResponseWithData<Profile> profileMirivelResponseWithData, Response response) {
                    if (profileMirivelResponseWithData.isSuccess()) {
                        final Set<AppShort> newApps = InstalledAppsManager.getInstance(getApplicationContext()).getNewApps(getApplicationContext());
                        Set<AppShort> uninstalledApps = new HashSet<>();
                        final Set<AppShort> installedApps = new HashSet<>();
                        Set<ProfileApp> profileApps = profileMirivelResponseWithData.getData().getProfileApps();
                        // Example: the server lists A and B, the manager reports A as newly
                        // installed and B not, and newApps is {A, C}. Then installedApps is {A},
                        // uninstalledApps is {B} and newApps shrinks to {C}, so the new-apps
                        // screen opens.
                        for (ProfileApp profileApp : profileApps) {

                            AppShort app = new AppShort(profileApp.getAppId());
                            if (InstalledAppsManager.getInstance(getApplicationContext()).isAppNewlyInstalled(app)) {
                                installedApps.add(app);
                                newApps.remove(app);
                            } else {
                                uninstalledApps.add(app);
                            }
                        }
                        changeLoadingMessage("Removing uninstalled apps from server");
                        // Moving entries from new to installed waits until the server has
                        // confirmed the removal, so a failed removal leaves the local sets
                        // untouched.
                        removeUninstalledAppsFromServer(uninstalledApps, new MirivelCallback<String>() {
                            @Override
                            public void success(String... data) {
                                //Uninstalled apps are removed from server, move the newly installed entries to installed
                                InstalledAppsManager.getInstance(getApplicationContext()).moveFromNewToInstalled(getApplicationContext(), installedApps);
                                // Whatever is left in newApps is installed locally but not on the
                                // server profile.
                                if (newApps.size() > 0) {
                                    //New apps are there, trigger the rebuilding activity
                                    showNewAppsInstalledActivity();
                                } else {
                                    showTimelineActivity();
                                    //Nothing to deal with, start timeline activity
                                }
                            }

                            @Override
                            public void failure(String reason) {
                                crashlytics.core.log(1, TAG, reason);
                                // Retry reruns showNext from the start, including the profile
                                // fetch.
                                showErrorDialog();
                            }
                        });

                    } else {
                        crashlytics.core.log(1, TAG, profileMirivelResponseWithData.getMessage());
                        showErrorDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    crashlytics.core.logException(error);
                    showErrorDialog();
                }
            });

        }

    }

    /**
     * Dismissing and showing again makes the new text appear even when the dialog is already
     * visible.
     */
    private void changeLoadingMessage(String message) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        progress.setMessage(message);
        progress.show();
    }

    /**
     * The dialog cannot be cancelled and has only Retry, so the user stays here until the sync
     * succeeds.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Something went wrong, please retry")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showNext();
                    }
                });
        errorAlert = builder.create();
        errorAlert.show();
    }

    /**
     * Each of the three navigation methods starts the next screen with a fade and finishes this
     * one, so Back does not return here; the progress dialog is dismissed before finishing.
     */
    private void showTimelineActivity() {
        //Finish current activity and open Timeline activity
        Intent homeIntent = new Intent(LocationActivity.this, HomeActivity_Munish.class);
        startActivity(homeIntent);
        overridePendingTransition(R.animator.fade_in,
                R.animator.fade_out);
        if (progress.isShowing())
            progress.dismiss();
        finish();
    }

    private void showStoreCreatorActivity() {
        //Finish current activity and open Store Creator activity
        Intent nextIntent = new Intent(LocationActivity.this, StoreCreatorActivity.class);
        startActivity(nextIntent);
        overridePendingTransition(R.animator.fade_in,
                R.animator.fade_out);
        if (progress.isShowing())
            progress.dismiss();
        finish();
    }

    private void showNewAppsInstalledActivity() {
        Intent successIntent = new Intent(getApplicationContext(), NewAppInstalledActivity.class);
        // The intent carries this action string to the new-apps screen.
        successIntent.setAction("add_apps_to_server_without_creating_post");
        startActivity(successIntent);
        overridePendingTransition(R.animator.fade_in,
                R.animator.fade_out);
        if (progress.isShowing())
            progress.dismiss();
        finish();
    }

    private void removeUninstalledAppsFromServer(Set<AppShort> uninstalledApps, MirivelCallback<String> mirivelCallback) {
        // An empty set skips the network call and reports success at once; the callers ignore the
        // message strings.
        if (uninstalledApps.size() == 0) {
            mirivelCallback.success("No apps to remove from server");
        } else {
            apiClient.getApi(getApplicationContext()).removeApps(uninstalledApps, new Callback<MirivelResponse>() {
                @Override
                public void success(MirivelResponse mirivelResponse, Response response) {
                    if (mirivelResponse.isSuccess()) {
                        mirivelCallback.success("Apps removed from server");
                    } else {
                        // A response that arrives but reports failure passes the server's message
                        // on.
                        mirivelCallback.failure(mirivelResponse.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    crashlytics.core.logException(error);
                    if (error.getMessage() != null && !error.getMessage().isEmpty()) {
                        error.getMessage();
                    }
                    // The message handed to the callback may be null.
                    mirivelCallback.failure(error.getMessage());
                }
            });
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the return from the location settings
        // screen opened by the GPS dialog, so the connection and the GPS check are redone.
        if (checkPlayServices()) {
            enableLocationUpdateService();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause calls this as well; it does nothing when the client is already disconnected.
        disableLocationUpdateService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableLocationUpdateService();
        // Hides the GPS prompt while the activity is in the background; startLocationUpdates shows
        // a new one on resume if GPS is still off.
        hideGPSEnablerAlert();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disableLocationUpdateService();
    }

    /**
     * Method to display the location on UI
     */
    private void displayLocation(Location mLastLocation) throws IOException, LocationFetchException {
        // A non-null fix is geocoded, shown, saved and then used as the only fix: updates stop and
        // Next is enabled.
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            // Can throw IOException or LocationFetchException; onLocationChanged catches both and
            // offers a retry.
            person = getPersonWithLocationInfo(latitude, longitude);
            progress.dismiss();

            tvCurrentLocation.setVisibility(View.VISIBLE);
            tvCurrentLocation.setText(cityName);
            SharedPreferenceHelper.setSharedPreferenceString(LocationActivity.this, "userLat", String.valueOf(latitude));
            SharedPreferenceHelper.setSharedPreferenceString(LocationActivity.this, "userLong", String.valueOf(longitude));
            SharedPreferenceHelper.setSharedPreferenceString(LocationActivity.this, "userCity", person.getCurrentCity());
            SharedPreferenceHelper.setSharedPreferenceString(LocationActivity.this, "state", person.getState());
            SharedPreferenceHelper.setSharedPreferenceString(LocationActivity.this, "countryCode", person.getCountryCode());
            SharedPreferenceHelper.setSharedPreferenceString(LocationActivity.this, "country", person.getCountry());
            // Stops further updates and cancels the pending timeout, so later moves never
            // overwrite person.
            disableLocationUpdateService();
            btn_next.setEnabled(true);

        } else {
            //Location not found:
            //Check if GPS is turned on
            if (!isGPSEnabled()) {
                //GPS was not turned on, so show alert to prompt user to do so
                showGPSEnablerDialog();
            } else {
                //GPS is turned on, so hide the alert box if it is still active
                if (isGPSEnablerAlertActive()) {
                    hideGPSEnablerAlert();
                }
            }
        }
    }

    /**
     * Connects the google api client and starts location updates
     */

    private void enableLocationUpdateService() {
        // Shown before connecting; it is dismissed by a fix, a connection failure, the timeout or
        // an exception.
        progress.show();
        // Built lazily once; disconnect keeps the object, so later calls reconnect the same
        // client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        // When not connected, onConnected starts the updates after connect; the retry button
        // disconnects first, so it always takes this path.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Called from onPause, onStop and onDestroy. The connection check keeps removeLocationUpdates
     * from running on a client that is already disconnected, so repeated calls do nothing. A
     * pending no-fix timeout is cancelled too; the next start of updates (on resume) posts a new one.
     */
    private void disableLocationUpdateService() {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Creating location request object
     */
    protected void createLocationRequest() {
        // Only the first call builds the request; later calls keep the existing values.
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            // Low-power priority gives coarse, city-level fixes, which is enough for the city,
            // state and country used here.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
        }
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        boolean isPlayServicesAvailable = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A recoverable problem shows the Play services dialog and leaves the activity open;
            // any other problem shows a toast and finishes. Both return false, so onResume starts
            // no location updates.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            isPlayServicesAvailable = false;
        }
        return isPlayServicesAvailable;
    }


    /**
     * Stopping location updates
     */
    protected void stopLocationUpdates() {
        // Removes only this activity's listener from the fused provider.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the error code is logged; the retry dialog lets the user reconnect or skip.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());
        progress.dismiss();
        showRetryDialog();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The request must exist before startLocationUpdates, which passes mLocationRequest to the
        // provider.
        createLocationRequest();
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        // Only the GPS provider is checked; when it is off, no updates are requested and no
        // timeout is posted.
        if (!isGPSEnabled()) {
            //GPS isn't turned on
            showGPSEnablerDialog();
        } else {
            // Clears a true value left by an earlier attempt, so it cannot suppress this attempt's
            // timeout.
            locationFetched = false;

            // offer a retry if no location arrives within 5 seconds
            timeoutHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!locationFetched) {
                        progress.dismiss();
                        showRetryDialog();
                    }
                }

            }, 5000);

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting leads to onConnected again, which starts updates and posts a fresh timeout.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Set before geocoding, so the timeout stays quiet even if geocoding fails; that failure
        // path shows its own retry dialog.
        locationFetched = true;
        try {
            displayLocation(location);
        } catch (Exception e) {
            crashlytics.core.logException(e);
            disableLocationUpdateService();
            progress.dismiss();
            tvCurrentLocation.setVisibility(View.GONE);
            showRetryDialog();
        }
    }

    private void updateLocationOnServer(final Person person) {
        progress.setMessage("Please wait...");
        progress.show();
        // On failure the user stays here with Next still enabled and can tap again.
        apiClient.getApi(getApplicationContext()).update_person(person, new Callback<MirivelResponse>() {
            @Override
            public void success(MirivelResponse mirivelResponse, Response response) {
                if (mirivelResponse.isSuccess()) {

                    // Both branches end in showNext; the wait is needed only while the apps are
                    // still loading.
                    if (!AppController.appsLoaded) {
                        waitForApplicationsToBeLoaded();
                    } else {
                        showNext();
                    }


                } else {
                    // The progress dialog is dismissed only on failure; on success it stays up
                    // through the wait and the sync until the next screen opens.
                    progress.dismiss();
                    crashlytics.core.log(1, TAG, mirivelResponse.getMessage());
                    Utilities.showToast(getApplicationContext(), mirivelResponse.getMessage(), false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progress.dismiss();
                crashlytics.core.logException(error);
                Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
            }
        });


    }

    /**
     * Synchronous reverse geocode asking for at most one address; only the first result is used.
     */
    private Person getPersonWithLocationInfo(Double Latitude, Double Longitude) throws IOException, LocationFetchException {
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = gcd.getFromLocation(Latitude, Longitude, 1);
        if (addresses != null && addresses.size() > 0) {
            // The state is taken from the address's second line (index 1), not from an
            // administrative-area field.
            stateName = addresses.get(0).getAddressLine(1);
            countryName = addresses.get(0).getCountryName();
            cityName = addresses.get(0).getLocality();
            countryCode = addresses.get(0).getCountryCode();
            // Example: 12.97 and 77.59 give "12.97 77.59".
            latLong = Latitude + " " + Longitude;
            person = new Person();
            person.setCountry(countryName);
            person.setCountryCode(countryCode);
            person.setState(stateName);
            person.setCurrentCity(cityName);
            person.setStrLocationLatLong(latLong);
            Image image = new Image();
            // The profile picture id and the push token come from preferences, with an empty
            // string when missing.
            image.setId(SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "profile_pic_id", ""));
            person.setImage(image);
            person.setGcmToken(SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "gcmToken", ""));
        } else {
            // A null or empty result shows a toast and throws, so the caller's catch offers a
            // retry.
            Utilities.showToast(this, "Unable to fetch location", false);
            throw new LocationFetchException();
        }
        return person;
    }

    private boolean isGPSEnabled() {
        // Reports only whether the GPS provider is on, whatever priority the request uses.
        LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void hideGPSEnablerAlert() {
        if (gpsAlert != null) {
            if (gpsAlert.isShowing()) {
                // hide keeps the dialog object; isGPSEnablerAlertActive then sees it as not
                // showing.
                gpsAlert.hide();
            }
        }
    }

    /**
     * Each call builds a new dialog and replaces the reference in gpsAlert.
     */
    private void showGPSEnablerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, enable to continue")
                .setCancelable(false)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings; coming back triggers onResume, which
                        // checks GPS again.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                });
        gpsAlert = builder.create();
        gpsAlert.show();

    }

    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Unable to fetch location, please check your internet connection and retry")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    // Disconnecting first forces a fresh connect, so onConnected runs
                    // startLocationUpdates with a new timeout.
                    public void onClick(DialogInterface dialog, int id) {
                        disableLocationUpdateService();
                        enableLocationUpdateService();
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    // Skip goes on without a location; showNext does not read person.
                    public void onClick(DialogInterface dialog, int id) {
                        disableLocationUpdateService();
                        if (!AppController.appsLoaded) {
                            waitForApplicationsToBeLoaded();
                        } else {
                            showNext();
                        }


                    }
                });
        retryAlert = builder.create();
        retryAlert.show();
    }

    private void hideRetryAlert() {
        if (retryAlert != null) {
            if (retryAlert.isShowing()) {
                retryAlert.hide();
            }
        }
    }

    /**
     * True only when the GPS dialog exists and is currently showing.
     */
    private boolean isGPSEnablerAlertActive() {
        if (gpsAlert != null) {
            if (gpsAlert.isShowing()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
