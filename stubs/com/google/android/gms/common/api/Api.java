// Stand-in for Google Play services' Api: names a service a GoogleApiClient connects to, and
// whether that service needs a signed-in Google account (Plus does, location does not).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;
    private final boolean requiresSignIn;

    public Api(String name, boolean requiresSignIn) {
        this.name = name;
        this.requiresSignIn = requiresSignIn;
    }

    public boolean requiresSignIn() {
        return requiresSignIn;
    }

    @Override
    public String toString() {
        return name;
    }
}
