// Stand-in for Crashlytics' CrashlyticsCore: no crash-report servers here, so logged messages and
// non-fatal exceptions go to the Android log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }
}
