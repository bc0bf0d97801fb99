// Part of the Facebook SDK stand-in (no such class in the real SDK): there are no Facebook servers
// here, so the account that "signs in" is a setting of the run, the Java system property
// facebook.account:
//   absent or empty  -> the login fails: FacebookCallback.onError with a FacebookException
//   "cancel"         -> the person closes the login dialog: FacebookCallback.onCancel
//   a JSON object    -> the login succeeds as this account, e.g.
//     {"id":"1001","name":"Ann Lee","first_name":"Ann","last_name":"Lee","email":"ann@example.com",
//      "gender":"female","link":"https://www.facebook.com/ann","age_range_min":21,
//      "picture":"http://127.0.0.1:8089/ann.jpg","access_token":"fb-token-ann"}
//   Every key is optional except "id"; "access_token" defaults to "facebook-token-<id>". The "me"
//   request (GraphRequest) answers the requested fields that the account has.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookAccountSetting {

    public static final String PROPERTY = "facebook.account";
    public static final String CANCEL = "cancel";

    private FacebookAccountSetting() {
    }

    /** The raw setting, null when it is not set. */
    public static String value() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The account of the setting, or null when none is set or the setting is "cancel". */
    public static JSONObject account() {
        String value = value();
        if (value == null || CANCEL.equals(value)) {
            return null;
        }
        try {
            JSONObject account = new JSONObject(value);
            account.getString("id");
            return account;
        } catch (JSONException e) {
            throw new IllegalArgumentException("System property " + PROPERTY
                    + " must be \"cancel\" or a JSON object with an \"id\": " + e.getMessage(), e);
        }
    }

    public static String accessToken(JSONObject account) {
        return account.optString("access_token", "facebook-token-" + account.optString("id"));
    }
}
