// Stand-in for the Facebook SDK's LoginManager: no Facebook servers or login dialog here. A login
// signs in the account of the run's facebook.account setting (see com.facebook.FacebookAccountSetting)
// and delivers the outcome, on the main thread, to the FacebookCallback registered last: onSuccess
// with the account's token, onCancel for the setting "cancel", onError when no account is set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccountSetting;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final boolean cancelled = FacebookAccountSetting.CANCEL.equals(FacebookAccountSetting.value());
        final JSONObject account = cancelled ? null : FacebookAccountSetting.account();
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        target.onCancel();
                    } else if (account == null) {
                        target.onError(new FacebookException("Facebook login failed: no Facebook account is set up"
                                + " for this run (" + FacebookAccountSetting.PROPERTY + ")"));
                    } else {
                        String token = FacebookAccountSetting.accessToken(account);
                        target.onSuccess(new LoginResult(new AccessToken(token)));
                    }
                }
            });
        }
    }
}
