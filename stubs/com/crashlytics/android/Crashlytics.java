// Stand-in for the Crashlytics kit: no crash-report servers here; its core writes what the app
// records to the Android log. getInstance gives the kit set up with Fabric.with, or one shared kit
// when Fabric has not been set up.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Crashlytics fallback = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit != null ? kit : fallback;
    }
}
