/*
 * Places apps into containers while the base transaction is open. addPackage asks lookupId, which
 * sends apps found in the loaded dock collection to container -2 and all others to -1. insertApp
 * then writes one MainTable row for the position and one AppTable row keyed by the generated row
 * id. The next position of each container lives in containerCounts and the grid sizes live in
 * gridParamsCache, both keyed by container id. When filters are set, they can move an app in
 * container -1 to a page boundary before or after it is placed.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.database.sqlite.SQLiteException;
import android.util.LongSparseArray;

import com.caldano.pagersnappyrecyclerview.appmanager.AppName;
import com.caldano.pagersnappyrecyclerview.appmanager.IconMapProvider;
import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;

import java.util.ArrayList;

import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.AppTable.TABLE_APP;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.AppTable.appValues;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.MainTable.TABLE_MAIN;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.MainTable.mainValues;

public class AddAppDbBuilder extends AbstractDbBuilder {

    /**
     * Next free position for each container id; a container that is missing here counts as 0.
     */
    private final LongSparseArray<Integer> containerCounts = new LongSparseArray<>();
    private final LongSparseArray<RecyclerGridParams> gridParamsCache = new LongSparseArray<>();
    /**
     * Loaded once when the builder is created and used only by isDockApp.
     */
    private final ArrayList<AppName> dockApps = IconMapProvider.load(getContext());
    private ArrayList<AppFilter> filters;

    AddAppDbBuilder(IconOrderDatabase helper) {
        super(helper);
    }

    @Override
    protected long lookupId(String packageName, String label, int versionCode, String activityName) {
        return isDockApp(packageName, activityName) ? -2 : -1;
    }

    @Override
    protected void releaseResources() {
        containerCounts.clear();
    }

    public AddAppDbBuilder setFilters(ArrayList<AppFilter> filters) {
        this.filters = filters;
        return this;
    }

    /**
     * Will add app to appropriate location
     *
     * @return itself
     */
    @Override
    public AddAppDbBuilder insertApp(long id, String packageName, String label, int versionCode, String activityName) {
        final RecyclerGridParams grid;
        // Next index in this container
        int ndx = containerCounts.get(id, 0);
        grid = loadGridParams(id);
        // Example: with 4 cells per page in the -2 grid and four apps already there, ndx is 4, so
        // the fifth app goes through addApp into container -1.
        if (id == -2 && ndx >= grid.getCellsPerPage()) {
            // Dock full: add it to the main container instead
            return (AddAppDbBuilder) addApp(packageName, label, versionCode, activityName);
        } else if (id == -1 && filters != null) {
            for (final AppFilter af : filters) {
                // A BEFORE match moves the app to the position pageEndOf gives for ndx. The filter
                // is removed unless it is consumed, and the immediate break stops the loop before
                // it reads the changed list again.
                if (af.matchesBefore(grid, ndx, packageName, activityName)) {
                    ndx = grid.pageEndOf(ndx);
                    if (!af.isConsumed()) filters.remove(af);
                    break;
                }
            }
        }
        // mainValues stores id as the container and ndx as the position; the returned row id
        // becomes the app's key in AppTable and in AppData.
        long pid = database.insert(TABLE_MAIN, null, mainValues(id, ndx));
        if (pid < 0) throw new SQLiteException("IconDataSQL.DbBuilder#addApp: failed to put app in MainTable");
        if (id == -1 && filters != null) {
            for (final AppFilter af : filters) {
                // An AFTER match leaves the stored row at ndx and only moves the counter, so the
                // next app starts after lastPositionInPage(ndx).
                if (af.matchesAfter(grid, ndx, packageName, activityName)) {
                    ndx = grid.lastPositionInPage(ndx);
                    if (!af.isConsumed()) filters.remove(af);
                    break;
                }
            }
        }
        // Stores the position after the one just used, so the next insert into this container
        // follows it.
        containerCounts.put(id, ++ndx);

        // Insert into the AppTable
        if (database.insert(TABLE_APP, null, appValues(pid, packageName, label, versionCode, activityName)) < 0) {
            throw new SQLiteException("IconDataSQL.DbBuilder#addApp: failed to put app in AppTable");
        }
        AppData data = new AppData(pid, packageName, label, versionCode, activityName);
        helper.attachIconSource(data, null);
        // Notifies the progress callback, if one is set, only after both rows are written.
        addItem(data);

        return this;
    }

    /**
     * Grid parameters are built from the context once per container id and then reused for every
     * later insert into that container.
     */
    private RecyclerGridParams loadGridParams(long id) {
        RecyclerGridParams item = gridParamsCache.get(id);

        if (item == null) {
            item = RecyclerGridParams.fromParams(getContext(), id);
            gridParamsCache.put(id, item);
        }
        return item;
    }

    private boolean isDockApp(String packageName, String activityName) {
        return AppName.of(packageName, activityName).isInCollection(dockApps);
    }
}
