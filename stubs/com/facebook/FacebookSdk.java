// Stand-in for the Facebook SDK's FacebookSdk: no Facebook servers here, so there is nothing to set
// up and no SDK logging; the app's calls are accepted and do nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
