// Stand-in for the Crashlytics kit: no crash-report servers here; its core writes what the app
// records to the Android log. Nothing is kept per kit, so getInstance simply gives a new one, once
// Fabric is initialised; before that it throws, as Crashlytics does.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        if (!Fabric.isInitialized()) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        return new Crashlytics();
    }
}
