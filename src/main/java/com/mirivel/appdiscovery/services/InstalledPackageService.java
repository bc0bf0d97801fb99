/*
 * Scans the device's installed applications on the IntentService worker thread, keeps updated
 * system apps and non-system apps as AppShort entries with their labels, and hands them to
 * InstalledAppsManager, with AppController.appsLoaded cleared during the scan.
 */
package com.mirivel.appdiscovery.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.renladex.response.model.AppShort;
import com.mirivel.appdiscovery.application.AppController;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * IntentService saving apps installed on the phone in a separate thread.
 */
public class InstalledPackageService extends IntentService {

    private final String TAG = "InstalledPackageReceiver";

    public InstalledPackageService() {
        super("InstalledPackageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays false while the scan runs, and is set back to true only if saveInstalledApps
        // returns without throwing.
        AppController.appsLoaded = false;
        saveInstalledApps();
        AppController.appsLoaded = true;
    }

    /**
     * Collects updated system apps and non-system apps from getInstalledApplications()
     * and passes them to InstalledAppsManager.
     */
    private void saveInstalledApps() {
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        List<AppShort> newInstalledApps = new ArrayList<>();
        for (ApplicationInfo packageInfo : packages) {
            AppShort app = new AppShort(packageInfo.packageName);
            app.setAppName(packageInfo.loadLabel(getPackageManager()).toString());
            // Updated system apps are kept even though they also carry the system bit.
            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                newInstalledApps.add(app);
            } else if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                // Reached when the system bit is clear: FLAG_SYSTEM is the lowest bit, so the
                // masked value is 1 only for system apps.
                newInstalledApps.add(app);
            }
        }
        InstalledAppsManager.getInstance(getApplicationContext()).addNewApps
                (getApplicationContext(), new HashSet<>(newInstalledApps));
    }
}
