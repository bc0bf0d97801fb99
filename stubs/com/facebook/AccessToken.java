// Stand-in for the Facebook SDK's AccessToken: the token a login hands out (from the run's
// facebook.account setting, see FacebookAccountSetting) and the user it belongs to.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
