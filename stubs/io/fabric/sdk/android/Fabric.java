// Stand-in for Fabric: no Fabric servers here, and its kit (Crashlytics) needs no setting up, so
// Fabric.with only notes that Fabric is initialised; as in Fabric, a kit's singleton
// (Crashlytics.getInstance) cannot be had before that.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static volatile boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
