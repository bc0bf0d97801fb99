package com.mirivel.appdiscovery.application;

import android.app.Application;
import android.content.Intent;

import com.mirivel.appdiscovery.services.InstalledPackageService;

/**
 * The Application class. On start it scans the phone's installed apps in the background through
 * InstalledPackageService.
 */
public class AppController extends Application {

    /**
     * False until InstalledPackageService has recorded the installed apps; screens that need the
     * list (LocationActivity) wait for it to turn true.
     */
    public static boolean appsLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, InstalledPackageService.class));
    }
}
