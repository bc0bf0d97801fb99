// Part of the Google Play services stand-in (no such class in Play services): there are no Google
// servers or device accounts here, so the signed-in Google account is a setting of the run, the
// Java system property google.account:
//   absent or empty -> no account: a GoogleApiClient with Plus.API fails to connect with a
//                      ConnectionResult SIGN_IN_REQUIRED that has no resolution
//   a JSON object   -> the signed-in account, e.g.
//     {"id":"1077","name":"Ann Lee","first_name":"Ann","last_name":"Lee","email":"ann@gmail.com",
//      "gender":"female","birthday":"1990-04-01","link":"https://plus.google.com/1077",
//      "relationship_status":"single","picture":"http://127.0.0.1:8089/ann.jpg",
//      "access_token":"ya29.ann"}
//   gender: male | female | other; relationship_status: single | in_a_relationship | engaged |
//   married | its_complicated | open_relationship | widowed | in_domestic_partnership |
//   in_civil_union. Without "access_token", GoogleAuthUtil.getToken fails ("NeedPermission").
package com.google.android.gms.common.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleAccountSetting {

    public static final String PROPERTY = "google.account";

    private GoogleAccountSetting() {
    }

    /** The account of the setting, or null when none is set. */
    public static JSONObject account() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("System property " + PROPERTY + " must be a JSON object: "
                    + e.getMessage(), e);
        }
    }
}
