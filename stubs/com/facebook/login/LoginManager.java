// Stand-in for the Facebook SDK's LoginManager: no Facebook servers or login dialog here. A login
// signs in the account of the run's facebook.account setting (see com.facebook.FacebookAccountSetting)
// and delivers the outcome, on the main thread, as the activity result of the SDK's login request
// code through the CallbackManager registered last, to its FacebookCallback: onSuccess with the
// account's token, onCancel for the setting "cancel", onError when no account is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccountSetting;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    /** The SDK's request code for login results. */
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_USER_ID = "com.facebook.login.userId";
    private static final String EXTRA_ERROR = "com.facebook.login.error";

    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(
                            data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        final int resultCode;
        if (FacebookAccountSetting.CANCEL.equals(FacebookAccountSetting.value())) {
            resultCode = Activity.RESULT_CANCELED;
        } else {
            resultCode = Activity.RESULT_OK;
            JSONObject account = FacebookAccountSetting.account();
            if (account == null) {
                data.putExtra(EXTRA_ERROR, "Facebook login failed: no Facebook account is set up for this run ("
                        + FacebookAccountSetting.PROPERTY + ")");
            } else {
                data.putExtra(EXTRA_TOKEN, FacebookAccountSetting.accessToken(account));
                data.putExtra(EXTRA_USER_ID, account.optString("id"));
            }
        }
        final CallbackManager target = callbackManager;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
                }
            });
        }
    }
}
