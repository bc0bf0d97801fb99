// Stand-in for Fabric: no Fabric servers here, and its kit (Crashlytics) needs no setting up, so
// Fabric.with does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
