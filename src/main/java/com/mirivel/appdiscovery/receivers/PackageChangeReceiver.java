/*
 * Keeps the uninstalled-app records in InstalledAppsManager and the server in step with package
 * install and removal broadcasts. A removal is recorded at once, and a runnable checks it again
 * 10000 ms later. If the record is still there, it is cleared and removeAppFromServer asks the
 * server to drop the app. An add for a package with a pending removal record counts as an update
 * and just clears the record, which stops that later server call. Any other add has its label read
 * and is passed to addNewApps.
 */
package com.mirivel.appdiscovery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.renladex.api.ApiClient;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.MirivelResponse;
import com.mirivel.appdiscovery.helper.Utilities;
import com.mirivel.appdiscovery.managers.InstalledAppsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PackageChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageChangeReceiver";

    /**
     * Shared API client, used for the remove request.
     */
    ApiClient apiClient = ApiClient.getInstance();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Utilities.log("Action : " + intent.getAction());

        // Added packages are processed 1000 ms after the broadcast and everything else runs at
        // once. Actions other than added and removed pass through processPackageChange with no
        // effect.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Utilities.log("Runnable running processPackageChange after 1 sec of delay");
                    processPackageChange(context, intent);
                }
            };

            // new Handler() binds to the calling thread's looper. onReceive runs on the main
            // thread, so the runnable runs there too.
            Handler handler = new Handler();
            Utilities.log("Starting 1 sec delayed runnable");
            handler.postDelayed(runnable, 1000);
        } else {
            Utilities.log("Running processPackageChange without delay");
            processPackageChange(context, intent);
        }
    }

    private void processPackageChange(final Context context, Intent intent) {

        Utilities.log("in processPackageChange, action : " + intent.getAction());
        final InstalledAppsManager installedAppsManager = InstalledAppsManager.getInstance(context);

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            // The package name is the scheme-specific part of the "package:" data URI.
            String appId = intent.getData().getEncodedSchemeSpecificPart();

            Utilities.log("action : "+intent.getAction() + ", package: " + appId + ", uninstalledPackages: " + InstalledAppsManager.getInstance(context).getUninstalledApps(context));

            // A package that is still recorded as uninstalled has just been removed and re-added.
            // Clearing the record here makes the pending removal runnable skip its server call.
            if ( InstalledAppsManager.getInstance(context).isAppUninstalled(new AppShort(appId)) == true ) {
                Utilities.log("detected update, uninstalledPackages.contains(appId) = true : " + appId);
                Utilities.showToast(context, "Detected update", true);
                InstalledAppsManager.getInstance(context).removeUninstalledApp(context, new AppShort(appId));
            }
            else {
                Utilities.log("detected new install, uninstalledPackages.contains(appId) = false : " + appId + " uninstalledPackages: " + InstalledAppsManager.getInstance(context).getUninstalledApps(context));
                try {
                    Utilities.showToast(context, "Detected new install", true);
                    AppShort app = new AppShort(appId);
                    // Reads the user-visible label from PackageManager. This throws
                    // NameNotFoundException if the package can no longer be found, which the catch
                    // below reports in a toast.
                    app.setAppName((context.getPackageManager().getApplicationInfo(appId, 0)).loadLabel(context.getPackageManager()).toString());
                    List<AppShort> apps = new ArrayList<>();
                    apps.add(app);
                    // addNewApps takes a list, so the single app is wrapped in one.
                    installedAppsManager.addNewApps(context, apps);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Utilities.showToast(context, e.getMessage(), false);
                }
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            final String appId = intent.getData().getEncodedSchemeSpecificPart();
            Utilities.log("adding uninstall package: " + appId );
            // Recorded before the delay, so an add that arrives within the window finds the record
            // and treats it as an update.
            InstalledAppsManager.getInstance(context).addUninstalledApp(context, new AppShort(appId));
            Utilities.log("uninstall package: " + InstalledAppsManager.getInstance(context).getUninstalledApps(context));

            Handler handler = new Handler();
            final Runnable uninstallRunnable = new Runnable() {

                @Override
                public void run() {
                    Utilities.log("Runnalbe running 20 sec delayed one for app id: " + appId);

                    // Only a record that no intervening add has cleared leads to a server removal.
                    if ( InstalledAppsManager.getInstance(context).isAppUninstalled(new AppShort(appId))) {
                        Utilities.showToast(context, "removing from uninstalled packages", false);
                        InstalledAppsManager.getInstance(context).removeUninstalledApp(context, new AppShort(appId));
                        removeAppFromServer(context, appId);
                    }
                }
            };

            Utilities.log("Starting 20 sec delayed runnable, for app: " + appId);
            // The check runs 10000 ms after the removal broadcast.
            handler.postDelayed(uninstallRunnable, 10000);
        }
    }

    /**
     * Sends a one-app set to the server. The caller has already cleared the local record, so only
     * the failure callback restores it.
     */
    private void removeAppFromServer(final Context context, final String appId) {

        Utilities.showToast(context, "Detected uninstall", true);
        Utilities.log("in removeAppFromServer: " + appId);

        // One set is shared by the request and both callbacks, so the same entries are removed or
        // restored.
        final Set<AppShort> appShorts = new HashSet<>();
        appShorts.add(new AppShort(appId));

        //send req to server to remove app
        apiClient.getApi(context).removeApps(appShorts, new Callback<MirivelResponse>() {
            @Override
            public void success(MirivelResponse mirivelResponse, Response response) {
                Utilities.showToast(context, "Uninstalled apps removed from server", true);
                // On success the records for every app in the set are cleared.
                InstalledAppsManager.getInstance(context).removeUninstalledApps(context, appShorts);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the set goes back into the uninstalled records, so the app stays
                // marked as uninstalled locally.
                InstalledAppsManager.getInstance(context).addUninstalledApps(context, appShorts);
            }
        });
    }
}
