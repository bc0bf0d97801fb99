/*
 * Keeps three sets of apps (installed, newly installed and uninstalled) as a lazily created
 * singleton, cached in memory and stored as JSON strings in shared preferences under one key per
 * set. getInstance loads all three sets once, and the is* queries answer from those caches alone.
 * The add methods re-read the stored set, merge into it, write it back and replace the cache. The
 * remove methods edit the cache and write only when something was removed. The get methods attach
 * a package-manager icon to each app before returning it.
 */
package com.mirivel.appdiscovery.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renladex.response.model.AppShort;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manager class for installed, newly installed and uninstalled apps,
 * persisted as JSON in shared preferences.
 */
public class InstalledAppsManager {
    /**
     * Shared-preference keys, one per set; the stored JSON under each key is read and written only
     * through the matching fetch and update methods.
     */
    private static final String INSTALLED_APPS = "INSTALLED_APPS";
    private static final String NEW_APPS = "NEW_APPS";
    private static final String UNINSTALLED_APPS = "UNINSTALLED_APPS";
    private static final String TAG = "InstalledAppsManager";
    private static InstalledAppsManager instance = null;
    private static Gson gson;
    /**
     * Captures the generic type Set<AppShort> so that Gson builds AppShort elements rather than
     * untyped maps when parsing the stored JSON.
     */
    private static Type collectionType = new TypeToken<Set<AppShort>>() {
    }.getType();

    private Set<AppShort> installedApps;
    private Set<AppShort> unInstalledApps;
    private Set<AppShort> newApps;

    private InstalledAppsManager() {

    }

    /**
     * Only the context passed on the first call is used to load state; later calls ignore their
     * context and return the existing instance.
     */
    public static synchronized InstalledAppsManager getInstance(Context context) {

        if (instance == null) {
            instance = new InstalledAppsManager();
            // gson must be assigned before the three fetch calls below, because they are static
            // and parse with this static field.
            gson = new Gson();

            instance.installedApps = InstalledAppsManager.fetchInstalledApps(context);
            instance.newApps = InstalledAppsManager.fetchNewApps(context);
            instance.unInstalledApps = InstalledAppsManager.fetchUninstalledApps(context);
        }

        return instance;
    }

    /**
     * The default "[]" means a key that was never written parses to an empty set. As a static
     * synchronized method, this holds the class lock, not the instance lock taken by instance
     * methods.
     */
    private static synchronized Set<AppShort> fetchInstalledApps(Context context) {
        Log.i(TAG, "fetchInstalledApps...");
        String strJsonInstalledApps = SharedPreferenceHelper.getSharedPreferenceString(context, INSTALLED_APPS, "[]");

        Set<AppShort> installedApps = gson.fromJson(strJsonInstalledApps, collectionType);

        Log.i(TAG, "fetchInstalledApps : " + installedApps.toString());
        return installedApps;
    }

    /**
     * Answers from the in-memory cache only, using AppShort equality for the lookup.
     */
    public synchronized boolean isAppInstalled(AppShort app) {
        return installedApps.contains(app);
    }

    /**
     * Merges into a fresh read from preferences rather than into the cached set, then persists the
     * merged set and makes it the new cache. For example, stored {A} plus {A, B} gives {A, B}, and
     * A is not added twice.
     */
    public synchronized void addApps(Context context, final Collection<AppShort> newInstalledApps) {
        Log.i(TAG, "addApps : " + newInstalledApps.toString());

        final Set<AppShort> installedApps = fetchInstalledApps(context);

        for (AppShort app : newInstalledApps) {
            if (!installedApps.contains(app)) {
                installedApps.add(app);
            }
        }

        updateInstalledApps(context, installedApps);
        this.installedApps = installedApps;
    }

    private synchronized void updateInstalledApps(Context context, final Set<AppShort> appsToBeSet) {
        Log.i(TAG, "updateInstalledApps : " + appsToBeSet.toString());
        SharedPreferenceHelper.setSharedPreferenceString(context,
                INSTALLED_APPS,
                gson.toJson(appsToBeSet, collectionType));
    }


    /**
     * Copies the icon-filled set into a list, so the list order follows HashSet iteration order.
     */
    public synchronized List<AppShort> getInstalledAppsList(Context context) {
        Log.i(TAG, "getInstalledApps : " + installedApps.toString());
        final List<AppShort> ret = new ArrayList<>();

        for (AppShort app : getInstalledApps(context)) {
            ret.add(app);
        }

        return ret;
    }

    /**
     * Sets the icon on the cached AppShort objects themselves, so the cache's entries also gain
     * icons. An app the package manager cannot find is logged and still returned, keeping whatever
     * icon it had before. The returned set is new, so adding to it or removing from it leaves the
     * cache unchanged.
     */
    public synchronized Set<AppShort> getInstalledApps(Context context) {
        Log.i(TAG, "getInstalledApps : " + installedApps.toString());

        final Set<AppShort> installedAppsWithIcon = new HashSet<>();

        for (AppShort app : installedApps) {
            try {
                app.setAppIcon(context.getPackageManager().getApplicationIcon(app.getAppId()));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "App not found");
            }
            installedAppsWithIcon.add(app);
        }

        return installedAppsWithIcon;
    }


    /**
     * Removes from the cached set without re-reading preferences. It counts successful removals
     * and writes only if the count is above zero; for example, removing {A, B} when only A is
     * cached gives a count of 1 and one write.
     */
    public synchronized void removeApps(Context context, Set<AppShort> removedApps) {
        Log.i(TAG, "removeApps : " + removedApps.toString());
        int modCount = 0;

        for (AppShort appShort : removedApps) {
            modCount += installedApps.remove(appShort) ? 1 : 0;
        }

        if (modCount > 0) {
            updateInstalledApps(context, installedApps);
        }
    }


    /**
     * Same read-and-parse pattern as fetchInstalledApps, under the NEW_APPS key, with an empty set
     * when nothing is stored.
     */
    private static synchronized Set<AppShort> fetchNewApps(Context context) {
        Log.i(TAG, "fetchNewApps...");

        String strJsonNewApps = SharedPreferenceHelper.getSharedPreferenceString(context, NEW_APPS, "[]");

        Set<AppShort> newApps = gson.fromJson(strJsonNewApps, collectionType);

        Log.i(TAG, "fetchNewApps : " + newApps.toString());
        return newApps;
    }

    public synchronized boolean isAppNewlyInstalled(AppShort app) {
        return newApps.contains(app);
    }

    /**
     * Re-reads NEW_APPS, adds each app not already present, persists the result and then replaces
     * the cache, mirroring addApps.
     */
    public synchronized void addNewApps(Context context, Collection<AppShort> newInstalledApps) {
        Log.i(TAG, "addNewApps : " + newInstalledApps.toString());

        final Set<AppShort> nApps = fetchNewApps(context);

        for (AppShort app : newInstalledApps) {
            if (!nApps.contains(app)) {
                nApps.add(app);
            }
        }

        updateNewApps(context, nApps);
        this.newApps = nApps;
    }

    private synchronized void updateNewApps(Context context, final Set<AppShort> appsToBeSet) {
        Log.i(TAG, "updateNewApps : " + appsToBeSet.toString());
        SharedPreferenceHelper.setSharedPreferenceString(context,
                NEW_APPS,
                gson.toJson(appsToBeSet, collectionType));
    }

    public synchronized List<AppShort> getNewAppsList(Context context) {
        Log.i(TAG, "getInstalledApps : " + newApps.toString());
        final List<AppShort> ret = new ArrayList<>();

        for (AppShort app : getNewApps(context)) {
            ret.add(app);
        }

        return ret;
    }

    /**
     * Attaches package-manager icons to the cached new-app objects; apps that are no longer found
     * are logged and still included.
     */
    public synchronized Set<AppShort> getNewApps(Context context) {
        Log.i(TAG, "getNewApps : " + newApps.toString());

        final Set<AppShort> newAppsWithIcon = new HashSet<>();

        for (AppShort app : newApps) {
            try {
                app.setAppIcon(context.getPackageManager().getApplicationIcon(app.getAppId()));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "App not found");
            }
            newAppsWithIcon.add(app);
        }

        return newAppsWithIcon;
    }

    /**
     * Works on the cache and persists only when at least one app was actually removed.
     */
    public synchronized void removeNewApps(Context context, Collection<AppShort> removedApps) {
        Log.i(TAG, "removeNewApps : " + removedApps.toString());
        int modCount = 0;

        for (AppShort appShort : removedApps) {
            modCount += newApps.remove(appShort) ? 1 : 0;
        }

        if (modCount > 0) {
            updateNewApps(context, newApps);
        }
    }

    private static synchronized Set<AppShort> fetchUninstalledApps(Context context) {
        Log.i(TAG, "fetchUninstalledApps...");
        String strJsonUninstalledApps = SharedPreferenceHelper.getSharedPreferenceString(context, UNINSTALLED_APPS, "[]");
        Set<AppShort> uninstalledApps = gson.fromJson(strJsonUninstalledApps, collectionType);

        Log.i(TAG, "fetchUninstalledApps : " + uninstalledApps.toString());
        return uninstalledApps;
    }


    public synchronized boolean isAppUninstalled(AppShort app) {
        return unInstalledApps.contains(app);
    }

    /**
     * Same merge-then-persist flow as addApps, applied to the uninstalled set.
     */
    public synchronized void addUninstalledApps(Context context, Collection<AppShort> newUninstalledApps) {
        Log.i(TAG, "addUninstalledApps : " + newUninstalledApps.toString());

        final Set<AppShort> uApps = fetchUninstalledApps(context);

        for (AppShort app : newUninstalledApps) {
            if (!uApps.contains(app)) {
                uApps.add(app);
            }
        }

        updateUninstalledApps(context, uApps);
        this.unInstalledApps = uApps;
    }

    /**
     * Single-app form of addUninstalledApps; it still re-reads the stored set and always writes it
     * back, even when the app was already present.
     */
    public synchronized void addUninstalledApp(Context context, AppShort newUninstalledApp) {
        Log.i(TAG, "addUninstalledApp : " + newUninstalledApp.toString());

        final Set<AppShort> uApps = fetchUninstalledApps(context);

        if (!uApps.contains(newUninstalledApp)) {
            uApps.add(newUninstalledApp);
        }

        updateUninstalledApps(context, uApps);
        this.unInstalledApps = uApps;
    }

    private synchronized void updateUninstalledApps(Context context, final Set<AppShort> appsToBeSet) {
        Log.i(TAG, "updateUninstalledApps : " + appsToBeSet.toString());
        SharedPreferenceHelper.setSharedPreferenceString(context,
                UNINSTALLED_APPS,
                gson.toJson(appsToBeSet, collectionType));
    }


    public synchronized List<AppShort> getUninstalledAppsList(Context context) {
        Log.i(TAG, "getUninstalledAppsList : " + unInstalledApps.toString());
        final List<AppShort> ret = new ArrayList<>();

        for (AppShort app : getUninstalledApps(context)) {
            ret.add(app);
        }

        return ret;
    }

    /**
     * Uninstalled apps are usually missing from the package manager, so this path often hits the
     * logged NameNotFoundException and returns the app without a new icon.
     */
    public synchronized Set<AppShort> getUninstalledApps(Context context) {
        Log.i(TAG, "getUninstalledApps : " + unInstalledApps.toString());

        final Set<AppShort> uninstalledAppsWithIcon = new HashSet<>();

        for (AppShort app : unInstalledApps) {
            try {
                app.setAppIcon(context.getPackageManager().getApplicationIcon(app.getAppId()));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "App not found");
            }
            uninstalledAppsWithIcon.add(app);
        }

        return uninstalledAppsWithIcon;
    }

    public synchronized void removeUninstalledApps(Context context, Collection<AppShort> appsToRemove) {
        Log.i(TAG, "removeUninstalledApps : " + appsToRemove.toString());
        int modCount = 0;

        for (AppShort appShort : appsToRemove) {
            modCount += unInstalledApps.remove(appShort) ? 1 : 0;
        }

        if (modCount > 0) {
            updateUninstalledApps(context, unInstalledApps);
        }
    }

    /**
     * modCount can only be 0 or 1 here, so preferences are written exactly when the app was in the
     * cache.
     */
    public synchronized void removeUninstalledApp(Context context, AppShort appToRemove) {
        Log.i(TAG, "removeUninstalledApp : " + appToRemove.toString());
        int modCount = 0;

        modCount += unInstalledApps.remove(appToRemove) ? 1 : 0;

        if (modCount > 0) {
            updateUninstalledApps(context, unInstalledApps);
        }
    }


    /**
     * Removes the apps from the new set first and then adds them to the installed set. Each step
     * persists on its own, so a failure between the two leaves them removed from the new set but
     * not yet added to the installed set.
     */
    public synchronized void moveFromNewToInstalled(Context context, Collection<AppShort> appsToMove) {
        Log.i(TAG, "moveFromNewToInstalled : " + appsToMove.toString());

        removeNewApps(context, appsToMove);
        addApps(context, appsToMove);
    }

}
