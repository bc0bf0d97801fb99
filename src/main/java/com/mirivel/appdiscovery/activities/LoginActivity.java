/*
 * Runs the app's sign-in screen: a swipeable intro pager with a dot indicator, plus Facebook and
 * Google buttons that each fetch the user's profile and a provider access token. Whichever
 * provider answers fills the shared protected user fields and copies them to shared preferences,
 * then calls socialLogin, which reads the same fields to register the user with the backend. After
 * a successful backend login, the profile photo URL is submitted to the server, the returned image
 * is downloaded to external storage, and LocationActivity replaces this screen. One progress
 * dialog is reused across all these steps and is dismissed on every failure branch.
 */
package com.mirivel.appdiscovery.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.app.adapters.LoginPagerAdapter;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.renladex.api.ApiClient;
import com.renladex.response.model.Account;
import com.renladex.response.model.AuthProvider;
import com.renladex.response.model.Image;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.R;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.interfaces.MirivelCallback;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own listener for clicks, pager events, the Facebook login result and the Google API
 * client's connection events, so all sign-in flows share the fields below.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener,
        FacebookCallback<LoginResult>,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startResolutionForResult; onActivityResult uses it to recognise the
     * return from Google's resolution screen.
     */
    protected static final int RC_SIGN_IN = 0;
    /**
     * The "oauth2:" prefix followed by space-separated scope URLs is the scope string
     * GoogleAuthUtil.getToken expects; it is passed to getUserToken in onConnected.
     */
    private static final String mScopes = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me";
    Crashlytics crashlytics;
    private final String TAG = "Login Activity";
    private ViewPager vpLogin;
    private FragmentPagerAdapter adapterLoginPager;
    private CircleIndicator ciLogin;
    private ImageView ivFacebook;
    private CoordinatorLayout clParent;
    private ImageView ivGoogle;
    protected ProgressDialog progress;
    private Context context;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * True while a Google resolution screen is open, so onConnectionFailed does not launch a
     * second one.
     */
    protected boolean mIsResolving = false;
    /**
     * Set only by a Google button click, so connection failures that the user did not ask for
     * never open a resolution screen.
     */
    protected boolean mShouldResolve = false;
    /**
     * Receives every activity result in onActivityResult and routes Facebook's to the callback
     * registered in onCreate.
     */
    protected CallbackManager mCallbackManager;
    ApiClient apiClient = ApiClient.getInstance();

    /**
     * Profile values filled by onSuccess (Facebook) or onConnected (Google); a field the active
     * provider does not set keeps its earlier value, which is the empty string on a fresh
     * activity.
     */
    protected String userEmail = "";
    protected String userBirthday = "";
    protected String userAgeRangeMin = "";
    protected String userName = "";
    protected String userPhoto = "";
    protected String userId = "";
    protected String userGender = "";
    protected String userToken = ""; // can be Facebook token or Google token, whichever used for login
    protected String firstName = "";
    protected String lastName = "";
    protected String userProfileURL = "";
    protected String userRelationshipStatus = "";


    /**
     * Builds the client objects and views in the order the callbacks need: progress, context,
     * mGoogleApiClient and mCallbackManager must exist before any button can be tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        crashlytics = Crashlytics.getInstance();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Facebook SDK is initialised before LoginManager is used at the end of this method.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        progress = new ProgressDialog(this);
        context = this;
        // The client is only built here; it connects when the Google button is tapped, and its
        // callbacks land in onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        mCallbackManager = CallbackManager.Factory.create();
        vpLogin = (ViewPager) findViewById(R.id.vp_activity_login);
        adapterLoginPager = new LoginPagerAdapter(getSupportFragmentManager());
        ciLogin = (CircleIndicator) findViewById(R.id.ci_login);
        vpLogin.setAdapter(adapterLoginPager);
        ciLogin.setViewPager(vpLogin);
        ivFacebook = ((ImageView) findViewById(R.id.iv_login_facebook));
        ivGoogle = ((ImageView) findViewById(R.id.iv_login_google));
        clParent = (CoordinatorLayout) findViewById(R.id.cl_login_parent);
        vpLogin.addOnPageChangeListener(this);
        ivGoogle.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        // Ties Facebook login results to onSuccess, onCancel and onError of this activity.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
    }

    /**
     * Handles results from both providers: the Google resolution screen and the Facebook login
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution clears mShouldResolve, so the reconnect below
            // cannot reopen the resolution screen if it fails again.
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }
            mIsResolving = false;
            // Retries the connection after the resolution screen closes; success arrives in
            // onConnected.
            mGoogleApiClient.connect();
        }
        // Every result is forwarded, because Facebook's login screen reports back through this
        // same method.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both buttons check connectivity first and show a toast instead of starting a flow when
     * offline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_facebook:
                if (Utilities.isConnectedToInternet(context)) {
                    LoginManager.getInstance().logInWithReadPermissions(
                            this,
                            Arrays.asList("user_photos", "email", "public_profile", "user_friends", "user_birthday", "user_relationships"));
                } else {
                    Utilities.showToast(getApplicationContext(), "No internet connection found", false);
                }
                break;
            case R.id.iv_login_google:
                if (Utilities.isConnectedToInternet(context)) {
                    // Marks this attempt as user-initiated so onConnectionFailed may open a
                    // resolution screen.
                    mShouldResolve = true;
                    if (mGoogleApiClient.isConnected()) {
                        // An already connected client is reconnected so that onConnected runs
                        // again and repeats the profile fetch.
                        mGoogleApiClient.reconnect();
                    } else
                        mGoogleApiClient.connect();
                } else {
                    Utilities.showToast(getApplicationContext(), "No internet connection found", false);
                }
                break;
        }
    }

    /**
     * The pager callbacks are needed only to satisfy the listener interface and do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Facebook login succeeded: the token is saved first, then a Graph "me" request fetches the
     * profile asynchronously, and its callback stores the fields and starts socialLogin.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        // Only the text is set here; the dialog is first shown when socialLogin calls
        // changeProgressMessage.
        progress.setMessage("Fetching user info from Facebook");
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        userToken = String.valueOf(loginResult.getAccessToken().getToken());
        SharedPreferenceHelper.setSharedPreferenceString(getApplicationContext(), "userToken", userToken);
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    if (object == null) { // the request failed, so there is no user to read
                        throw new JSONException(String.valueOf(response));
                    }
                    // getString and getJSONObject throw JSONException when a key is missing, so
                    // any absent field sends the whole response to the catch block and no login is
                    // attempted.
                    userName = object.getString("name");
                    userId = object.getString("id");
                    userGender = object.getString("gender");
                    userProfileURL = object.getString("link");
                    userEmail = object.getString("email");
                    firstName = object.getString("first_name");
                    lastName = object.getString("last_name");
                    // Nested objects follow the requested fields, e.g. picture.type(large) returns
                    // {"picture":{"data":{"url":...}}}.
                    JSONObject ageJsonObject = object.getJSONObject("age_range");
                    userAgeRangeMin = ageJsonObject.getString("min");
                    JSONObject pictureObject = object.getJSONObject("picture");
                    JSONObject dataObject = pictureObject.getJSONObject("data");
                    userPhoto = dataObject.getString("url");

                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "firstName", firstName);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "lastName", lastName);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userName", userName);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userPhoto", userPhoto);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userId", userId);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userGender", userGender);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userProfileURL", userProfileURL);
                    // userRelationshipStatus and userBirthday are not read from the Graph
                    // response, so they are stored with whatever value the fields already hold.
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userRelationshipStatus", userRelationshipStatus);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userEmail", userEmail);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userBirthday", userBirthday);
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userAgeRangeMin", userAgeRangeMin);
                    // For Facebook the provider's user id becomes the account's client id and the
                    // access token its client secret.
                    socialLogin("facebook", userId, userToken);
                } catch (JSONException e) {
                    crashlytics.core.logException(e);
                    progress.dismiss();
                    Utilities.showToast(getApplicationContext(),
                            "Something went wrong! Please try again", false);
                }
            }
        });
        // The fields list must include every key read in onCompleted, since the Graph API returns
        // only the requested fields.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "age_range,gender,name,id,link,email,picture.type(large),first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * A cancelled Facebook login leaves the screen as it was, with no message.
     */
    @Override
    public void onCancel() {
    }

    /**
     * The SDK's error message is shown to the user as it is.
     */
    @Override
    public void onError(FacebookException e) {
        crashlytics.core.logException(e);
        progress.dismiss();
        Utilities.showToast(getApplicationContext(), e.getMessage(), false);
    }

    /**
     * Google connection is ready: reads the current person, maps codes to text, stores the fields,
     * then fetches an OAuth token off the main thread and passes it to socialLogin. The photo URL
     * has its last six characters removed, so a URL shorter than six characters would throw. When
     * the current person is null, the method ends after showing the dialog and nothing else
     * happens.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connected");
        // Clears the flag so a later connection failure does not open a resolution screen without
        // a new button tap.
        mShouldResolve = false;
        changeProgressMessage("Fetching user info from Google");
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Log.d(TAG, "Fetching user info");
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            userEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
            userBirthday = currentPerson.getBirthday();
            userName = currentPerson.getDisplayName();
            // drop the trailing size parameter from the image URL
            userPhoto = currentPerson.getImage().getUrl().substring(0, currentPerson.getImage().getUrl().length() - 6);
            userId = currentPerson.getId();
            firstName = currentPerson.getName().getGivenName();
            lastName = currentPerson.getName().getFamilyName();
            userGender = "";
            // Gender codes 0, 1 and 2 map to text; any other code leaves the field empty.
            switch (currentPerson.getGender()) {
                case 0:
                    userGender = "Male";
                    break;
                case 1:
                    userGender = "Female";
                    break;
                case 2:
                    userGender = "Other";
                    break;
                default:
                    userGender = "";
                    break;
            }

            userProfileURL = currentPerson.getUrl();
            userRelationshipStatus = "";
            // Relationship codes 0 to 8 map to display text; any other code stores an empty
            // string.
            switch (currentPerson.getRelationshipStatus()) {
                case 0:
                    userRelationshipStatus = "Single";
                    break;
                case 1:
                    userRelationshipStatus = "In a relationship";
                    break;
                case 2:
                    userRelationshipStatus = "Engaged";
                    break;
                case 3:
                    userRelationshipStatus = "Married";
                    break;
                case 4:
                    userRelationshipStatus = "It's complicated";
                    break;
                case 5:
                    userRelationshipStatus = "Open relationship";
                    break;
                case 6:
                    userRelationshipStatus = "Widowed";
                    break;
                case 7:
                    userRelationshipStatus = "In domestic partnership";
                    break;
                case 8:
                    userRelationshipStatus = "In civil union";
                    break;
                default:
                    userRelationshipStatus = "";
                    break;
            }
            // userAgeRangeMin is not set on this path, so it is saved with its current value.
            Log.d(TAG, "Saving data to SP");
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userName", userName);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "firstName", firstName);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "lastName", lastName);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userId", userId);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userGender", userGender);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userProfileURL", userProfileURL);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userRelationshipStatus", userRelationshipStatus);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userEmail", userEmail);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userBirthday", userBirthday);
            SharedPreferenceHelper.setSharedPreferenceString(
                    getApplicationContext(), "userAgeRangeMin", userAgeRangeMin);
            changeProgressMessage("Fetching access token");
            // The account email and the scope string are the two parameters of
            // GoogleAuthUtil.getToken.
            getUserToken(userEmail, mScopes, new MirivelCallback<String>() {
                @Override
                public void success(String... data) {
                    Log.d(TAG, "Saving user token in SP");
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userToken", data[0]);
                    userToken = data[0];
                    socialLogin("google", userId, userToken);
                }

                // On failure the reason is the exception message set in getUserToken.
                @Override
                public void failure(String reason) {
                    crashlytics.core.log(1, TAG, "Error while fetching token from google, reason: " + reason);
                    Utilities.showToast(getApplicationContext(), reason, true);
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses and re-shows the dialog so the new text is on screen whether or not it was already
     * showing.
     */
    private void changeProgressMessage(String message) {
        if (progress.isShowing())
            progress.dismiss();
        progress.setMessage(message);
        progress.show();
    }

    /**
     * Wraps GoogleAuthUtil.getToken, which blocks and must not run on the main thread, in an
     * AsyncTask whose result goes to callback on the main thread. The mScopes parameter hides the
     * static field of the same name.
     */
    private void getUserToken(String emailId, String mScopes, final MirivelCallback<String> callback) {

        final AsyncTask<String, Void, String> tokenFetchingTask = new AsyncTask<String, Void, String>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs these one after
            // the other, so the value is set before it is read.
            private boolean isSuccess;

            // params[0] is the account email and params[1] the scope string, in the order passed
            // to execute.
            @Override
            protected String doInBackground(String... params) {
                String token = "";
                try {
                    Log.d(TAG, "Fetching user token");
                    // On an IOException or GoogleAuthException the exception message is returned
                    // in place of a token and isSuccess is false.
                    token = GoogleAuthUtil.getToken(getApplicationContext(), params[0], params[1]);
                    isSuccess = true;
                } catch (IOException e) {
                    isSuccess = false;
                    crashlytics.core.logException(e);
                    token = e.getMessage();
                } catch (GoogleAuthException e) {
                    isSuccess = false;
                    crashlytics.core.logException(e);
                    token = e.getMessage();
                }
                return token;
            }

            // Runs on the main thread, so the callback may touch views and the progress dialog.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.d(TAG, "Got user token, success: " + isSuccess);
                if (isSuccess) {
                    callback.success(result);
                } else {
                    callback.failure(result);
                }
            }
        };
        // Parameter order here must match the indexes read in doInBackground.
        tokenFetchingTask.execute(emailId, mScopes);
    }

    /**
     * Sends one Person with a single Account to the backend; on success it chains uploadImage,
     * then saveOnDisk, then showLocationActivity, each step starting only from the success branch
     * of the one before. Every failure dismisses the dialog and shows a toast.
     */
    protected void socialLogin(String authProviderName, String clientId, String clientSecret) {
        changeProgressMessage("logging in to Mirivel");
        Log.d(TAG, "Logging in mirivel server");
        // The backend Person model is written with its full package name because the Google Plus
        // Person type is imported under the same simple name.
        com.renladex.response.model.Person person = new com.renladex.response.model.Person();
        person.setFirstName(firstName);
        person.setLastName(lastName);
        person.setEmailId(userEmail);

        Account account = new Account();
        account.setAuthProvider(new AuthProvider(authProviderName));
        account.setClientId(clientId);
        account.setClientSecret(clientSecret);

        // Assumes getAccounts returns a list that already exists on a new Person.
        person.getAccounts().add(account);
        apiClient.getApi(getApplicationContext()).socialLogin(person, new retrofit.Callback<MirivelResponseWithData<com.renladex.response.model.Person>>() {
            @Override
            public void success(MirivelResponseWithData<com.renladex.response.model.Person> personMirivelResponseWithData, Response response) {
                com.renladex.response.model.Person responsePerson = personMirivelResponseWithData.getData();
                SharedPreferenceHelper.setSharedPreferenceBoolean(getApplicationContext(),
                        "loggedIn", true);
                // Stores the server's numeric id under the same "userId" key that held the
                // provider's id as a string.
                SharedPreferenceHelper.setSharedPreferenceLong(context, "userId", responsePerson.getId());
                SharedPreferenceHelper.setSharedPreferenceBoolean(context, "newPerson",
                        responsePerson.isNewPerson());
                changeProgressMessage("Setting profile picture");
                // Uses userPhoto, the provider's picture URL set by whichever login callback ran.
                uploadImage(userPhoto, new MirivelCallback<String>() {
                    @Override
                    public void success(String... data) {
                        Log.d(TAG, "Saving imageURL in SP: " + data[0]);
                        SharedPreferenceHelper.setSharedPreferenceString(getApplicationContext(),
                                "userPhoto", data[0]);
                        // data[0] is the image URL returned by the server and data[1] its id,
                        // which saveOnDisk uses as the file name.
                        saveOnDisk(new MirivelCallback<String>() {
                            @Override
                            public void success(String... data) {
                                progress.dismiss();
                                showLocationActivity();
                            }

                            @Override
                            public void failure(String reason) {
                                progress.dismiss();
                                crashlytics.core.log(1, TAG, "Error while saving image on disk, reason: " + reason);
                                Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                            }
                        }, data[0], data[1]);
                    }

                    @Override
                    public void failure(String reason) {
                        crashlytics.core.log(1, TAG, "Error while uploading image, reason: " + reason);
                        progress.dismiss();
                        Utilities.showToast(getApplicationContext(), "Something went wrong! Please try again", false);
                    }
                });
            }


            // A network or HTTP failure shows the Retrofit error message to the user.
            @Override
            public void failure(RetrofitError error) {
                crashlytics.core.logException(error);
                progress.dismiss();
                Utilities.showToast(getApplicationContext(), error.getMessage(), false);
            }
        });
    }

    /**
     * Downloads the image at data[0] and writes it to external storage as data[1] + ".jpg"; for an
     * id of "abc" the file is abc.jpg at the storage root. On success the absolute path is saved
     * as "userPhotoPath" and passed to the callback; otherwise the exception message is the
     * failure reason.
     */
    private void saveOnDisk(final MirivelCallback<String> callback, String... data) {
        AsyncTask<String, Void, String> saveImageTask = new AsyncTask<String, Void, String>() {
            // Set on the background thread and read in onPostExecute after doInBackground has
            // returned.
            boolean success = false;

            @Override
            protected String doInBackground(String... params) {
                String filepath = "";
                try {
                    URL imageUrl = new URL(params[0]);
                    Bitmap bitmap;
                    // The try-with-resources closes the network stream once decoding is done,
                    // before the file is written.
                    try (InputStream imageStream = imageUrl.openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(imageStream);
                    }
                    // The bitmap is re-encoded as JPEG at quality 100, so the saved file is a JPEG
                    // whatever format was downloaded.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // If the stream could not be decoded, decodeStream returns null and the
                    // exception raised here is handled by the catch like any other.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + params[1] + ".jpg");
                    if (imageFile.exists()) { //Remove old image if exists
                        imageFile.delete();
                    }
                    // Deleting first means the new image fully replaces any earlier file with the
                    // same id.
                    imageFile.createNewFile();
                    try (FileOutputStream fileOutput = new FileOutputStream(imageFile)) {
                        fileOutput.write(bytes.toByteArray());
                    }
                    // The flag is set only after the write completes, so a partial write still
                    // reports failure.
                    success = true;
                    filepath = imageFile.getAbsolutePath();
                } catch (Exception e) {
                    crashlytics.core.logException(e);
                    filepath = e.getMessage();
                    success = false;
                }
                return filepath;
            }

            // The path is saved to preferences before the callback runs, so the next screen can
            // read it.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (success) {
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "userPhotoPath", result);
                    callback.success(result);
                } else {
                    callback.failure(result);
                }
            }
        };
        // The varargs array goes through unchanged, so index 0 is the URL and index 1 the file
        // name.
        saveImageTask.execute(data);
    }

    /**
     * Submits the image URL to the backend; on success it stores the returned id as
     * "profile_pic_id" and reports the stored URL and id, in that order, to the callback.
     */
    private void uploadImage(final String imageURL, final MirivelCallback<String> mirivelCallback) {
        Log.d(TAG, "Uploading user image:" + imageURL);
        apiClient.getApi(getApplicationContext()).submitImage(new Image(imageURL), new retrofit.Callback<MirivelResponseWithData<Image>>() {
            @Override
            public void success(MirivelResponseWithData<Image> imageResponse, Response response) {
                // An HTTP success can still carry a failure flag in the body; then the server's
                // message becomes the failure reason.
                if (imageResponse.isSuccess()) {
                    Log.d(TAG, "User image uploaded successfully:" + imageResponse.getData().getUrl());
                    SharedPreferenceHelper.setSharedPreferenceString(
                            getApplicationContext(), "profile_pic_id", imageResponse.getData().getId());
                    mirivelCallback.success(imageResponse.getData().getUrl(), imageResponse.getData().getId());
                } else {
                    Log.d(TAG, "Unable to load image, reason:" + imageResponse.getMessage());
                    mirivelCallback.failure(imageResponse.getMessage());
                }
            }

            // Transport errors are reported with the Retrofit message and are also logged to
            // Crashlytics.
            @Override
            public void failure(RetrofitError error) {
                crashlytics.core.logException(error);
                mirivelCallback.failure(error.getMessage());
            }
        });
    }

    /**
     * Ends the login flow with a fade transition to LocationActivity.
     */
    private void showLocationActivity() {
        Intent successIntent = new Intent(getApplicationContext(), LocationActivity.class);
        startActivity(successIntent);
        overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
        // Finishing removes this screen, so Back from LocationActivity does not return to sign-in.
        finish();
    }

    /**
     * A suspended Google connection is reported as lost internet, and any open dialog is closed.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Utilities.showToast(getApplicationContext(), "No internet connection found", false);
        dismissProgress();
    }

    /**
     * Closes the dialog only when it is showing, so it is safe to call from any branch.
     */
    private void dismissProgress() {
        if (progress.isShowing())
            progress.dismiss();
    }

    /**
     * Opens Google's resolution screen only for a connection the user asked for, and only when
     * none is already open. When the failure has no resolution, a toast is shown instead.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        dismissProgress();
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    // The flag is set after the call, because it stays false if starting the
                    // intent throws.
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    crashlytics.core.logException(e);
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                Utilities.showToast(this, "Could not connect to G+. Kindly try again.", false);
            }
        }
    }
}
