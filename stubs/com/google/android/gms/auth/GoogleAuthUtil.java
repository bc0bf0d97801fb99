// Stand-in for Google Play services' GoogleAuthUtil: no Google servers here. The token is the
// "access_token" of the run's Google account (system property google.account, see
// com.google.android.gms.common.api.GoogleAccountSetting). With no account of that email it fails
// with "BadUsername", with an account that has no token with "NeedPermission", as the real one
// reports a device without the account or a token not granted.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleAccountSetting;

import org.json.JSONObject;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        JSONObject account = GoogleAccountSetting.account();
        if (account == null || !account.optString("email").equals(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = account.optString("access_token");
        if (token.isEmpty()) {
            throw new GoogleAuthException("NeedPermission");
        }
        return token;
    }
}
