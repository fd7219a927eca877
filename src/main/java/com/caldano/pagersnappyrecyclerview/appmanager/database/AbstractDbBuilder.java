/*
 * Base for builders that write app rows inside one SQLite transaction. The constructor opens the
 * writable database and begins the transaction. Subclasses implement insertApp to place each app.
 * markSuccessful flags the transaction for commit when shouldCommit allows it, and close ends the
 * transaction and closes the database before the subclass cleans up. addApp and addPackage both go
 * through insertApp and differ only in the container id they pass, while an optional progress
 * callback receives a running step count.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;

/**
 * T is the concrete subclass type, so the chaining methods that cast this to T keep returning the
 * subclass.
 */
public abstract class AbstractDbBuilder<T extends AbstractDbBuilder> {

    protected final IconOrderDatabase helper;

    protected final SQLiteDatabase database;
    private AppManager.DbBuilderProgressCallback progressCallback;
    private int progressCount = 0;

    AbstractDbBuilder(IconOrderDatabase helper) {
        this.helper = helper;
        database = helper.getWritableDatabase();
        // The transaction stays open for the builder's whole life, and every insert made through
        // the builder belongs to it until close.
        database.beginTransaction();
    }

    /**
     * Add app
     */
    @SuppressWarnings("unchecked")
    public T addApp(String packageName, String label, int versionCode, String activityName) {
        // -1 is the container id given to an ordinary app; addPackage may pass another id obtained
        // from lookupId.
        return insertApp(-1, packageName, label, versionCode, activityName);
    }

    /**
     * Close database
     */
    public void close() {
        // endTransaction commits only if markSuccessful set the flag beforehand; otherwise
        // everything written since the constructor is rolled back.
        database.endTransaction();
        database.close();
        releaseResources();
    }

    @SuppressWarnings("unchecked")
    public T markSuccessful() {
        if (shouldCommit()) {
            database.setTransactionSuccessful();
        }
        return (T) this;
    }

    protected abstract void releaseResources();

    /**
     * @return context of the database helper
     */
    public Context getContext() {
        return helper.getContext();
    }


    /*
     * Convenience methods
     */
    @SuppressWarnings("unchecked")
    public T addPackage(PackageManager pm, ResolveInfo info) throws PackageManager.NameNotFoundException {
        final String packageName = info.activityInfo.packageName;
        final String label = info.activityInfo.loadLabel(pm).toString();
        final int versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        final String activityName = info.activityInfo.name;
        // The base lookupId returns -1, which makes this behave like addApp; subclasses override
        // lookupId to choose a different container.
        long id = lookupId(packageName, label, versionCode, activityName);
        return insertApp(id, packageName, label, versionCode, activityName);
    }

    /**
     * A subclass returns false here to keep markSuccessful from flagging the transaction, so close
     * rolls it back.
     */
    protected boolean shouldCommit() {
        return true;
    }

    protected long lookupId(String packageName, String label, int versionCode, String activityName) {
        return -1;
    }

    /**
     * @return itself
     */
    public abstract T insertApp(long id, String packageName, String label, int versionCode, String activityName);


    public void setProgressCallback(AppManager.DbBuilderProgressCallback c) {
        progressCallback = c;
    }

    /**
     * The callback is told about the added app only when one is set, after a progress step
     * labelled with the app's label.
     */
    protected void addItem(AppData data) {
        if (progressCallback != null) {
            reportProgress("Adding " + data.getLabel());
            progressCallback.onAppAdded(data);
        }
    }

    protected void reportProgress(String label) {
        if (progressCallback != null) {
            // The pre-increment makes the first reported step 1, and the count keeps growing
            // across adds, checks and removals.
            progressCallback.onProgress(++progressCount, label);
        }
    }

}
