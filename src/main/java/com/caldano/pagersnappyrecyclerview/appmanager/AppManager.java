/*
 * Connects the launcher activity to the installed apps: it owns the icon database, holds the icon
 * cache and badge map, and listens for package broadcasts. On start the loader calls
 * validateDatabase until it returns true, then onLoadingFinished; from then on each package
 * broadcast revalidates that one package and reports removed, added and updated apps to the
 * activity. Listeners registered through InstallCallbacks are also hooked into the icon cache if
 * it exists. destroy unregisters the receiver and closes the database.
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.caldano.pagersnappyrecyclerview.MainLauncherActivity;
import com.caldano.pagersnappyrecyclerview.appmanager.database.AddAppDbBuilder;
import com.caldano.pagersnappyrecyclerview.appmanager.database.AppValidator;
import com.caldano.pagersnappyrecyclerview.appmanager.database.IconOrderDatabase;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.FolderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hub of the launcher's apps: the icon database, the icon cache, the badges and the package receiver.
 */
public class AppManager extends BroadcastReceiver {
    private static final String TAG = "AppManager";

    private final MainLauncherActivity activity;
    private final IconOrderDatabase database;
    private final InstallCallbacks installCallbacks = new InstallCallbacks();
    private IconCacheManager iconCache;
    /**
     * Null until updateBadges is first called.
     */
    private HashMap<String, Integer> badges;
    /**
     * Gates per-package validation in onReceive until the first full validation has run.
     */
    private boolean loadingFinished;

    public AppManager(MainLauncherActivity activity) {
        this.activity = activity;
        this.database = new IconOrderDatabase(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so the filter matches them only with this
        // scheme.
        filter.addDataScheme("package");
        activity.registerReceiver(this, filter);
    }

    public void destroy() {
        activity.unregisterReceiver(this);
        installCallbacks.listeners.clear();
        database.close();
    }

    /**
     * This and the next two getters all return the same database instance.
     */
    public IconOrderDatabase getDatabase() {
        return database;
    }

    public IconOrderDatabase getItemStore() {
        return database;
    }

    public IconOrderDatabase getBlockManager() {
        return database;
    }

    /**
     * Both cache getters return null until initializeCache runs.
     */
    public IconCacheManager getIconCache() {
        return iconCache;
    }

    public IconCacheManager getIconCacheManager() {
        return iconCache;
    }

    public InstallCallbacks getInstallCallbacks() {
        return installCallbacks;
    }

    public void initializeCache(int size, int width, int height) {
        iconCache = new IconCacheManager(activity, size, width, height);
    }

    private static List<ResolveInfo> queryLaunchables(PackageManager pm, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A null package name queries the launcher activities of every package.
        if (packageName != null)
            intent.setPackage(packageName);
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * Builds the database on the first start, else checks the stored apps against the installed ones.
     * Runs on the loader's thread.
     *
     * @return false if the packages changed meanwhile and the validation must run again
     */
    public boolean validateDatabase(DbBuilderProgressCallback callback) {
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> apps = queryLaunchables(pm, null);
        // Apps are sorted before the pass, so progress and insertion follow that order.
        DefaultApps.sortByPreference(activity, apps);
        callback.onValidationStarted(apps.size());
        // An empty database is built from scratch; otherwise the stored apps are checked against
        // the installed ones.
        if (database.isDatabaseEmpty()) {
            AddAppDbBuilder builder = database.createDbBuilder();
            builder.setProgressCallback(callback);
            try {
                for (ResolveInfo info : apps) {
                    try {
                        builder.addPackage(pm, info);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be found is logged and skipped; the rest of the
                        // loop goes on.
                        Log.e(TAG, "validateDatabase: " + e.getMessage());
                    }
                }
                // The builder is marked successful only if the callback saw no change during the
                // pass; it is closed in every case.
                if (!callback.isDataChanged())
                    builder.markSuccessful();
            } finally {
                builder.close();
            }
        } else {
            AppValidator validator = database.createValidator(new UninstallPayload());
            validator.setProgressCallback(callback);
            try {
                for (ResolveInfo info : apps) {
                    try {
                        validator.addPackage(pm, info);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "validateDatabase: " + e.getMessage());
                    }
                }
                validator.validate();
                if (!callback.isDataChanged())
                    validator.markSuccessful();
            } finally {
                validator.close();
            }
            database.initializeDatabase();
        }
        // False when packages changed during the pass; the caller then runs the whole validation
        // again.
        return !callback.isDataChanged();
    }

    public void onLoadingFinished() {
        loadingFinished = true;
    }

    /**
     * Checks one package against the database and tells the launcher what changed
     */
    private void validatePackage(String packageName) {
        // The validator fills this payload with the apps and folders removed from the database.
        UninstallPayload payload = new UninstallPayload();
        AppValidator validator = database.createValidator(payload, packageName);
        List<AppData.AppDataStatic> added, updated;
        try {
            PackageManager pm = activity.getPackageManager();
            for (ResolveInfo info : queryLaunchables(pm, packageName)) {
                try {
                    validator.addPackage(pm, info);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "validatePackage: " + e.getMessage());
                }
            }
            validator.validate();
            validator.markSuccessful();
            added = validator.getAppData();
            updated = validator.getStoredApps();
        } finally {
            validator.close();
        }
        // The activity is told only after the validator is closed, in this order: removals, then
        // additions, then updates.
        activity.onAppsUninstalled(payload);
        activity.onAppsInstalled(added);
        activity.onAppsUpdated(updated);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null)
            return;
        String packageName = intent.getData().getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // An update sends REMOVED with replacing set, then ADDED with replacing set; the first is
        // ignored and the second reaches onPackageChanged after revalidation.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && replacing)
            return;
        // Before loading has finished the database is not revalidated, but the activity is still
        // told of the package event.
        if (loadingFinished)
            validatePackage(packageName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !replacing)
            activity.onPackageAdded(packageName);
        else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
            activity.onPackageRemoved(packageName);
        else
            activity.onPackageChanged(packageName);
    }

    public void updateBadges(HashMap<String, Integer> badges) {
        this.badges = badges;
    }

    public HashMap<String, Integer> getBadges() {
        return badges;
    }

    /**
     * The adapters listening to the apps: their icons come from the icon cache
     */
    public class InstallCallbacks {
        final List<AppInstallationCallback> listeners = new ArrayList<>();

        public void addListener(AppInstallationCallback listener) {
            listeners.add(listener);
            // A listener added before initializeCache is not registered with the cache.
            if (iconCache != null && listener instanceof IconCacheManager.IconCacheAsyncCallback)
                iconCache.addCallback((IconCacheManager.IconCacheAsyncCallback) listener);
        }
    }

    public interface AppInstallationCallback {
        void onAppsInstalled(List<AppData.AppDataStatic> apps);

        void onAppsUninstalled(UninstallPayload payload);

        void onAppsUpdated(List<AppData.AppDataStatic> apps);
    }

    public interface PackageInstallationCallback {
        void onPackageAdded(String packageName);

        void onPackageRemoved(String packageName);

        void onPackageChanged(String packageName);
    }

    /**
     * isDataChanged is polled during and after a validation pass to decide whether it must run
     * again.
     */
    public interface DbBuilderProgressCallback {
        void onValidationStarted(int packageNumber);

        void onProgress(int currentPackage, String packageName);

        void onAppAdded(AppData app);

        boolean isDataChanged();
    }

    /**
     * The apps and folders touched by removing packages
     */
    public static class UninstallPayload {
        private final List<AppData.AppDataStatic> apps = new ArrayList<>();
        private final List<FolderData.FolderDataStatic> folders = new ArrayList<>();
        private final List<FolderData.FolderDataStatic> folderUpdates = new ArrayList<>();
        private final List<FolderData.FolderDataStatic> folderRemovals = new ArrayList<>();
        private final List<AppData.AppDataStatic> appUpdates = new ArrayList<>();

        public List<AppData.AppDataStatic> getApps() {
            return apps;
        }

        public List<FolderData.FolderDataStatic> getFolders() {
            return folders;
        }

        public List<FolderData.FolderDataStatic> getFolderUpdates() {
            return folderUpdates;
        }

        public List<FolderData.FolderDataStatic> getFolderRemovals() {
            return folderRemovals;
        }

        public List<AppData.AppDataStatic> getAppUpdates() {
            return appUpdates;
        }

        /**
         * @return true for the main and dock containers and for the folders already added
         */
        public boolean hasItem(long containerId) {
            // Negative container IDs always count as present, without scanning the folders.
            if (containerId < 0)
                return true;
            for (FolderData.FolderDataStatic folder : folders)
                if (folder.getItemId() == containerId)
                    return true;
            return false;
        }

        public void addFolder(FolderData.FolderDataStatic folder) {
            folders.add(folder);
        }

        public void addItem(AppData.AppDataStatic app) {
            apps.add(app);
            for (FolderData.FolderDataStatic folder : folders)
                if (folder.getItemId() == app.getKey())
                    folder.removeChild(app);
        }

        /**
         * Sorts the touched folders: a folder left with fewer than 2 apps dissolves and its last app takes its place
         */
        public void prepare() {
            // Example: a folder with 3 apps goes to updates; one with 1 app goes to removals and
            // its app to appUpdates; one with 0 apps goes only to removals.
            for (FolderData.FolderDataStatic folder : folders) {
                if (folder.getChildCount() >= 2) {
                    folderUpdates.add(folder);
                } else {
                    folderRemovals.add(folder);
                    if (folder.getChildCount() == 1)
                        appUpdates.add(folder.unwrapSingleChild());
                }
            }
        }
    }
}
