/*
 * Reconciles stored apps with installed apps in stages tracked by state: 0 while apps are checked,
 * 1 after scanExisting, 2 during applyChanges, 3 once applied, and 5 after close. checkApp, which
 * insertApp reaches, records the id of each stored app it updates and queues each app it cannot
 * update as pending. scanExisting puts the stored rows that match packageNames but were not
 * checked into the uninstall payload. applyChanges removes those apps, frees positions and inserts
 * the pending apps. Only at state 3 can markSuccessful commit and the getters answer.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.caldano.pagersnappyrecyclerview.appmanager.AppManager.UninstallPayload;
import com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.AppTable;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData.AppDataStatic;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.FolderData.FolderDataStatic;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.util.ArraySet;

public class AppValidator extends AbstractDbBuilder {
    private static final String TAG = "ContentValues";
    /**
     * Joins each app to its icon row and its MainTable row by id; the LEFT JOINs keep apps that
     * lack either one.
     */
    private static final String TABLE_JOIN_APP = "AppTable LEFT JOIN IconsTable ON app_ID=icon_app_ID LEFT JOIN MainTable ON app_ID=main_ID";

    private List<AppDataStatic> appData;
    private ArraySet<Long> validIds;
    private ArraySet<AppData> pendingApps;
    private int state = 0;
    private String[] packageNames = null;
    private UninstallPayload uninstallPayload;

    AppValidator(IconOrderDatabase helper, UninstallPayload uninstallPayload, String... packageNames) {
        super(helper);
        this.packageNames = packageNames;
        validIds = new ArraySet<>();
        pendingApps = new ArraySet<>();
        appData = new ArrayList<>();
        this.uninstallPayload = uninstallPayload;

    }

    /**
     * Builds the selection string for {@link #packageNames}
     *
     * @return selection String passed to SQLiteDatabase#query, or null when there are no package names
     */
    private String buildSelection() {
        // A null selection makes the query match every row. Example: three names give app_package
        // IN (?, ?, ?), bound to packageNames.
        if (packageNames == null || packageNames.length <= 0) return null;
        final StringBuilder sb = new StringBuilder();
        sb.append(AppTable.APP_PACKAGE).append(" IN (?");
        for (int i = 1; i < packageNames.length; i++) sb.append(", ?");
        return sb.append(")").toString();
    }

    @Override
    public AppValidator insertApp(long id, String packageName, String label, int versionCode, String activityName) {
        checkApp(id, packageName, label, versionCode, activityName);
        return this;
    }

    @Override
    protected void releaseResources() {
        // Any stage method called after close now throws, because none of them accepts state 5.
        state = 5;
        validIds = null;
        pendingApps = null;
        appData = null;
    }

    public AppValidator applyChanges() {
        final List<AppDataStatic> removedApps = uninstallPayload.getApps();

        // Only a finished scanExisting may be applied, so a second applyChanges call also throws.
        if (state != 1) throw new IllegalStateException("invalid validator state : " + state);
        for (AppDataStatic app : removedApps) {
            helper.internalRemoveApp(database, app.getItemId(), false);
            reportProgress("Removed " + app.getLabel());
        }

        for (FolderDataStatic folder : uninstallPayload.getFolders()) {
            helper.collectFreePositions(database, folder.getItemId(), -1, 0);
        }

        state = 2;

        if (pendingApps.size() > 0) {
            // Only get a list of the leftover spaces
            final List<Integer> frees;
            // With nothing removed, findEmptySlots is used; otherwise collectFreePositions runs
            // after the removals. Both ask for as many slots as there are pending apps.
            if (removedApps.size() == 0) {
                frees = helper.findEmptySlots(database, -1, 0, pendingApps.size());
            } else {
                // Free positions left after removing the uninstalled apps and folders
                frees = helper.collectFreePositions(database, -1, -1, pendingApps.size());
            }
            for (AppData appData : pendingApps) {

                // The first free slot is read before insertApp gets the list, and it is the
                // position recorded in AppDataStatic.
                int ndx = frees.get(0);
                long appId = helper.insertApp(database, frees, appData.getPackageName(), appData.getLabel(), appData.getVersionCode(), appData.getActivityName());
                // _AVAILABLE is -1, so only ids below -1 count as a failed insert.
                if (appId < AppTable._AVAILABLE) {
                    throw new SQLiteException("validate: failed to put app into the database: " + appData.getPackageName());
                }
                AppDataStatic staticApp = new AppDataStatic(appId, -1L, ndx, appData);
                helper.attachIconSource(staticApp, null);
                this.appData.add(staticApp);
            }
        } else if (removedApps.size() > 0) {
            // Example: one removed app with key -1 yields its position; one in another container
            // yields -10, which skips the call; two or more yield -1.
            int position = removedApps.size() == 1 ? (removedApps.get(0).getKey() == -1L ? removedApps.get(0).getPosition() : -10) : -1;
            if (position > -10) helper.collectFreePositions(database, -1L, position, 0);
        }
        state = 3;
        return this;
    }

    public List<AppDataStatic> getAppData() {
        if (state != 3)
            throw new IllegalStateException("invalid validator state : " + state);
        return appData;
    }

    public List<AppDataStatic> getStoredApps() {
        if (state != 3)
            throw new IllegalStateException("invalid validator state : " + state);
        // Copies the ArraySet into a plain long array for loadAppsData.
        long[] validIds = new long[this.validIds.size()];
        for (int i = 0; i < this.validIds.size(); i++) validIds[i] = this.validIds.valueAt(i);
        return helper.loadAppsData(database, validIds);
    }

    public AppValidator scanExisting() {
        if (state != 0) throw new IllegalStateException("invalid validator state : " + state);
        // Get all AppTable items any MainTable requirements that match packagename
        AppCursor c = (AppCursor) database.query(TABLE_JOIN_APP, DbSchema.appColumns, buildSelection(), packageNames, null, null, null);
        try {
            while (c.moveToNext()) {
                // Reads the main id before checking the row kind, so the folder warning below can
                // name it.
                long appId = c.getLong(c.mainIdColumn);

                if (c.isAppRow()) {
                    // Apps that checkApp confirmed are skipped; every other matching app goes into
                    // the uninstall payload.
                    if (validIds.contains(appId)) continue;
                    AppDataStatic appData = helper.readAppData(c);

                    // A container key the payload has not seen yet brings its folder into the
                    // payload as well.
                    if (!uninstallPayload.hasItem(appData.getKey())) {
                        uninstallPayload.addFolder(helper.loadFolder(database, appData.getKey()));
                    }
                    uninstallPayload.addItem(appData);
                } else {
                    Log.w(TAG, "validate: " + appId + " is a folder, but our query should not have selected those?");
                }
            }
            uninstallPayload.prepare();
        } finally {
            c.close();
            // Set in finally, so the state reaches 1 even when reading the rows throws.
            state = 1;
        }
        return this;
    }

    public AppValidator validate() {
        if (state != 0) throw new IllegalStateException("invalid validator state : " + state);
        // Both stages require the order check, then scan; apps must be checked before this,
        // because checkApp also needs state 0.
        scanExisting();
        applyChanges();
        return this;
    }

    @Override
    public void setProgressCallback(AppManager.DbBuilderProgressCallback c) {
        super.setProgressCallback(c);
    }

    public AppValidator checkApp(long id, String packageName, String label, int versionCode, String activityName) {
        if (state != 0) throw new IllegalStateException("invalid validator state : " + state);
        // Continue adding apps
        long appId = helper.internalUpdateApp(database, packageName, label, versionCode, activityName);
        // A non-negative id means an existing row was updated, so the app is valid and needs no
        // insert.
        if (appId >= 0) {
            validIds.add(appId);
            reportProgress("Checking " + label);
            return this;
        }
        AppData data = new AppData(-1L, packageName, label, versionCode, activityName);
        pendingApps.add(data);
        return this;
    }

    @Override
    protected boolean shouldCommit() {
        // Committing is allowed only after applyChanges finished; closing earlier rolls back every
        // check and removal.
        return state == 3;
    }
}
