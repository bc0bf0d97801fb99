/*
 * Names the preference files; the array holds both names so code can go through them all.
 */
package com.global.sharedPreferences;

public class SharedPreferences_Bean {

    //Shared Preferences
    public static final String KEY_LOGIN_DETAILS = "login_credentials";
    public static final String KEY_APP_DATA = "app_data";


    public static final String[] Array_KEY_SHARED_PREFERENCES = {KEY_LOGIN_DETAILS,KEY_APP_DATA};

}
