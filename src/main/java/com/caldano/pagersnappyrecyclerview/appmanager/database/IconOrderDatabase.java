/*
 * Persists a launcher's icon layout in SQLite. Every app and folder is a MainTable row holding its
 * container id and position, and AppTable, FolderTable and IconsTable rows share that row's id to
 * add package data, folder labels and custom icons; BlockedTable maps package names to a block
 * state. Public methods open their own handle, wrap writes in a transaction that commits only when
 * every step succeeded, and close the handle in a finally block. Package-private helpers take an
 * open SQLiteDatabase, so several of them can run inside one transaction owned by the caller.
 * Reads join the tables into AppCursor instances whose column offsets turn rows into AppData and
 * FolderData objects, and RecyclerGridParams tells the position bookkeeping where pages start.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.caldano.pagersnappyrecyclerview.appmanager.AppBlockState;
import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.caldano.pagersnappyrecyclerview.appmanager.AppName;
import com.caldano.pagersnappyrecyclerview.appmanager.IconMapProvider;
import com.caldano.pagersnappyrecyclerview.appmanager.IconSource;
import com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.AppTable;
import com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.BlockedTable;
import com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.MainTable;
import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.FolderData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.AppTable.appValues;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.BlockedTable.blockedValues;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.FolderTable.folderValues;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.IconsTable.iconProviderValues;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.IconsTable.iconUrlValues;
import static com.caldano.pagersnappyrecyclerview.appmanager.database.DbSchema.MainTable.mainValues;

/**
 * SQLiteOpenHelper for the file "IconOrder.db" at schema version 4; onUpgrade brings older files
 * up to this version.
 */
public class IconOrderDatabase extends SQLiteOpenHelper {
    private static final String TAG = "IconDataSQL";

    /**
     * Kept for RecyclerGridParams lookups and for the bundled icon map, both of which need a
     * Context.
     */
    private Context context;

    public IconOrderDatabase(Context ctx) {
        // Passing AppCursor.Factory makes queries on this helper's databases return AppCursor
        // instances, which is what lets the later casts of query results succeed.
        super(ctx, "IconOrder.db", new AppCursor.Factory(), 4);
        context = ctx;
    }

    /**
     * Wraps one id as the single selection argument for the "...=?" clauses used throughout.
     */
    private String[] idArgs(long iD) {
        return new String[]{String.valueOf(iD)};
    }

    /**
     * Stores the positions of the given items in the container and optionally renames it.
     *
     * @param containerID The container id whose content to store
     * @param data        The items in their display order
     * @param newName     Optional new folder name, ignored when null or empty
     */
    public void saveContainersContent(long containerID, List<IconData> data, String newName) {
        // -3 and below are no valid containers
        if (containerID <= -3L)
            throw new IllegalArgumentException("Tried to save data in invalid container: " + containerID);

        // The page layout of the target container decides where runs of fills end.
        RecyclerGridParams params = RecyclerGridParams.fromParams(context, containerID);
        SQLiteDatabase db = getWritableDatabase();

        // The rename and all position updates commit together; any exception skips
        // setTransactionSuccessful, so endTransaction rolls everything back.
        db.beginTransaction();
        try {
            // The label is only written for a real name; an update that touches no row is logged
            // but does not abort the save.
            if (newName != null && !newName.isEmpty())
                if (db.update("FolderTable", folderValues(containerID, newName), "folder_ID=?", idArgs(containerID)) < 1)
                    Log.e(TAG, "saveContainersContent: Failed to store new folder name.");

            // lastItemAbsolutePos is the slot the next real item receives; runningRelativePosition
            // counts fills seen since that slot, which take up space only when they reach a page
            // boundary.
            int runningRelativePosition = 0;
            int lastItemAbsolutePos = 0;

            for (IconData current : data) {
                // Pending fills are committed only when they push the next slot onto a new page.
                // Example: items A and B take 0 and 1, then two fills make the count 2 (with 2 and
                // 3 on one page); for C the check compares 4 with 3, and if params puts them on
                // different pages C goes to 4, otherwise the fills are dropped and C gets 2. Fills
                // after the last item never reach this check.
                if (runningRelativePosition > 0 && !params.isSamePage(lastItemAbsolutePos + runningRelativePosition, (lastItemAbsolutePos + runningRelativePosition) - 1)) {
                    lastItemAbsolutePos += runningRelativePosition;
                    runningRelativePosition = 0;
                }

                // Fills are never written; in any other container they are skipped without
                // reserving a slot, so those items are packed from 0.
                if (current.isFill()) {
                    // fills only take up space in the main container (-1)
                    if (containerID == -1L)
                        runningRelativePosition++;
                    continue;
                }
                // Only the container and position columns change, so an item listed here that came
                // from another container is moved into this one.
                db.update("MainTable", mainValues(containerID, lastItemAbsolutePos), "main_ID=?", idArgs(current.getItemId()));
                lastItemAbsolutePos++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The handle is closed after every call; the next call reopens it through
            // getWritableDatabase.
            db.close();
        }
    }

    /**
     * Turns an item into a folder that contains it: the new folder row takes the item's container
     * and position, a FolderTable row labels it "Folder <id>", and the item moves to position 0
     * inside it. Example: app 12 at position 5 of container -1, with new row id 40, gives folder
     * 40 at (-1, 5) named "Folder 40" and app 12 at (40, 0). Returns the folder id, or -3 after a
     * failed step; that early return skips setTransactionSuccessful, so the partial work is rolled
     * back.
     */
    public long createContainer(long originalApp) {
        SQLiteDatabase db = getWritableDatabase();
        long newContainerID = 0;

        db.beginTransaction();
        try {
            // The item's container and position are read inside the transaction, so the folder
            // replaces it exactly where it was.
            Element originalItem = elementById(db, originalApp);

            // The AUTOINCREMENT id of the new MainTable row also keys the FolderTable row.
            newContainerID = db.insert("MainTable", null, mainValues(originalItem.containerId, originalItem.position));

            if (newContainerID < 0) {
                Log.e(TAG, "createContainer: Failed to insert new container into maintable for item:" + originalApp);
                return -3L;
            }

            if (db.insert("FolderTable", null, folderValues(newContainerID, "Folder " + newContainerID)) < 0) {
                Log.e(TAG, "createContainer: Failed to insert new folder into fodlertable for item:" + originalApp);
                return -3L;
            }

            if (db.update("MainTable", mainValues(newContainerID, 0), "main_ID=?", idArgs(originalApp)) < 0) {
                Log.e(TAG, "createContainer: Failed to move child into new container:" + originalApp + " new folder id: " + newContainerID);
                return -3L;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return newContainerID;
    }

    /**
     * Removes a folder container together with its folder entry.
     *
     * @param containerId the folder to remove.
     * @return true if the container was removed
     */
    public boolean destroyContainer(long containerId) {
        // Negative ids name fixed containers such as the main container (-1), which this method
        // never removes.
        if (containerId < 0) {
            Log.e(TAG, "destroyContainer: We cannot destroy static containers! id:" + containerId);
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // collectPositions true compacts the parent container when the folder was empty. A
            // missing folder surfaces as the NullPointerException caught below; an
            // IllegalArgumentException for a folder with two or more children propagates after the
            // rollback in finally.
            if (!internalRemoveContainer(db, containerId, true))
                return false;
            db.setTransactionSuccessful();
        } catch (NullPointerException e) {
            Log.e(TAG, "destroyContainer: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Moves the item out of its container into the unassigned container (-3).
     *
     * @param appToMove the item to move
     * @return true if a row was changed
     */
    public boolean moveToUnassigned(long appToMove) {
        // Runs without a transaction. Every unassigned item gets position 0, and
        // initializeDatabase later gives each one its own slot in the main container.
        SQLiteDatabase db = getWritableDatabase();
        int changed = db.update("MainTable", mainValues(-3L, 0), "main_ID=?", idArgs(appToMove));
        db.close();
        return changed > 0;
    }

    /**
     * Looks the id up as a MainTable row, so it is true for apps as well as folders; canDrop
     * relies on that for apps.
     */
    public boolean containerExists(long containerId) {
        return elementById(getReadableDatabase(), containerId) != null;
    }

    /**
     * True when at least one MainTable row names this id as its container.
     */
    public boolean hasChildren(long id) {
        return elementByContainer(getReadableDatabase(), id) != null;
    }

    /**
     * loadFolder throws SQLiteException for an unknown folder; the handle is closed either way.
     */
    public FolderData.FolderDataStatic getFolderData(long folderId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return loadFolder(db, folderId);
        } finally {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // main_containerId points back at another MainTable row. AUTOINCREMENT keeps the ids of
        // deleted rows from being reused, which matters because the other tables key their rows by
        // main_ID.
        db.execSQL("CREATE TABLE MainTable ( main_ID integer primary key AUTOINCREMENT not null, " +
                "main_containerId integer, " +
                "main_position integer not null, " +
                "FOREIGN KEY(main_containerId) " +
                "REFERENCES MainTable(main_ID)) ");

        // app_ID has no AUTOINCREMENT because it is copied from the MainTable row created first,
        // as insertApp does.
        db.execSQL("CREATE TABLE AppTable ( app_ID integer primary key not null, " +
                "app_package text not null, " +
                "app_label text not null, " +
                "app_version integer," +
                "app_activity_alias text, " +
                "FOREIGN KEY(app_ID) " +
                "REFERENCES MainTable(main_ID) )");

        // folder_ID likewise equals the folder's MainTable id, so each folder is one row in each
        // of the two tables.
        db.execSQL("CREATE TABLE FolderTable ( folder_ID integer primary key not null, " +
                "folder_label text, " +
                "FOREIGN KEY(folder_ID) " +
                "REFERENCES MainTable(main_ID) )");

        // Holds at most one custom icon per element; attachIconSource prefers the provider columns
        // over icon_url when both are set.
        db.execSQL("CREATE TABLE IconsTable ( icon_app_ID integer primary key not null, " +
                "icon_provider_name text, " +
                "icon_provider_res_name text, " +
                "icon_url text, " +
                "FOREIGN KEY(icon_app_ID) " +
                "REFERENCES MainTable(main_ID) )");

        // Block states are tied to package names rather than MainTable rows, so they can exist for
        // packages with no layout entry.
        db.execSQL("CREATE TABLE BlockedTable ( blocked_app_ID integer primary key AUTOINCREMENT not null, " +
                "blocked_app_pkg_name text, " +
                "blocked_app_block_state integer )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Files older than version 3 lack IconsTable. The checks are not exclusive, so a version 2
        // file gains both tables in one upgrade; each statement must match its counterpart in
        // onCreate.
        if (oldVersion < 3) {
            db.execSQL("CREATE TABLE IconsTable ( icon_app_ID integer primary key not null, " +
                    "icon_provider_name text, " +
                    "icon_provider_res_name text, " +
                    "icon_url text, " +
                    "FOREIGN KEY(icon_app_ID) " +
                    "REFERENCES MainTable(main_ID) )");
        }
        if (oldVersion < 4) {
            // BlockedTable arrived with version 4.
            db.execSQL("CREATE TABLE BlockedTable ( blocked_app_ID integer primary key AUTOINCREMENT not null, " +
                    "blocked_app_pkg_name text, " +
                    "blocked_app_block_state integer )");
        }
    }


    /**
     * A simple helper method that returns true if the maintable is empty
     *
     * @return true if no elements are stored
     */
    public boolean isDatabaseEmpty() {
        // Counts every MainTable row, including folders and unassigned items.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "MainTable") < 1;
    }

    /**
     * Returns the first child of the container, with childCount holding how many more children
     * follow (see findElement).
     */
    private Element elementByContainer(SQLiteDatabase db, long parentContainer) {
        return findElement(db, "main_containerId=?", idArgs(parentContainer));
    }


    /**
     * Moves all elements without an assigned container (-3) into free slots of the main
     * container (-1).
     *
     * @return the number of elements stored in the main table
     */
    public int initializeDatabase() {

        // A write handle, because unassigned rows are moved in the same transaction that counts
        // them.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.beginTransaction();

        try {
            // Rows left in the unassigned container (-3), for example by moveToUnassigned.
            long countUnassigned = DatabaseUtils.queryNumEntries(writableDatabase, "MainTable", "main_containerId=?", idArgs(-3L));

            if (countUnassigned > 0) {
                Log.e(TAG, "initializeDatabase: We have " + countUnassigned + " entries that don't belong to any container, moving to main");
                // One free main-container slot per unassigned row, gaps first and then slots past
                // the last item. Example: main positions 0, 1 and 3 with two unassigned rows give
                // slots [2, 4], so the first row moves to 2 and the second to 4.
                ArrayList<Integer> freeSlots = findEmptySlots(writableDatabase, -1L, 0, (int) countUnassigned);
                Cursor cursor = writableDatabase.query("MainTable", MainTable.columns, "main_containerId=?", idArgs(-3L), null, null, null);
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(0);
                    // Each successful move removes the slot it used from freeSlots.
                    moveAppToSlot(writableDatabase, freeSlots, itemId);
                }
                cursor.close();
                // Commits only when rows were moved; with no unassigned rows nothing was written,
                // so ending without success loses nothing.
                writableDatabase.setTransactionSuccessful();
            }
            // Counted inside the transaction, so the total already reflects the moves.
            return (int) DatabaseUtils.queryNumEntries(writableDatabase, "MainTable");
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }


    //Uninstalling an app is the same as just removing an app from a folder
    //and if its the only app in a folder, we also treat it like we're removing the folder
    boolean internalRemoveApp(SQLiteDatabase writableDatabase, long appToRemove, boolean collectPositions) {
        // Only folder containers (id 0 or above) are checked. A count of 1 or 2 includes the app
        // itself, so the folder would keep at most one child and is dissolved. Example: folder 40
        // holding apps 12 and 13 counts 2, so removing 12 also removes folder 40 and moves 13 to
        // the folder's old container and position. Otherwise, with collectPositions set, the
        // container is compacted from the freed position with no slots requested. Returns false
        // only when the app row is missing.
        Element fromElement = elementById(writableDatabase, appToRemove);
        if (fromElement == null) {
            Log.e(TAG, "internalRemoveApp: this app doesn't exist? " + appToRemove);
            return false;
        }

        boolean shouldRemoveContainer = false;
        if (fromElement.containerId >= 0) {

            long containerCount = DatabaseUtils.queryNumEntries(writableDatabase, "MainTable",
                    "main_containerId=?", idArgs(fromElement.containerId));
            if (containerCount > 0 && containerCount <= 2)   //after removing our app at most one child is left
                shouldRemoveContainer = true;
        }

        //first remove the app we're uninstalling
        int rowsDeleted = writableDatabase.delete("MainTable", "main_ID=?", idArgs(appToRemove));
        if (rowsDeleted > 0) {
            // AppTable is touched only after the MainTable row is gone; from here rowsDeleted
            // reflects the AppTable delete.
            rowsDeleted = writableDatabase.delete("AppTable", "app_ID=?", idArgs(appToRemove));
        }
        if (rowsDeleted < 0)
            throw new SQLiteException("internalRemoveApp: there was a problem removing app with id " + appToRemove);

        if (shouldRemoveContainer) {
            internalRemoveContainer(writableDatabase, fromElement.containerId, collectPositions);
        } else if (collectPositions) {
            collectFreePositions(writableDatabase, fromElement.containerId, fromElement.position, 0);
        }
        return true;
    }

    /**
     * Removes a folder that holds at most one child. A lone child takes the folder's container and
     * position. An empty folder leaves a gap, which collectFreePositions closes when
     * collectPositions is set. Throws NullPointerException when the folder row does not exist.
     */
    private boolean internalRemoveContainer(SQLiteDatabase writableDatabase, long containerId, boolean collectPositions) {
        Element ourElement = elementById(writableDatabase, containerId);
        if (ourElement == null) {
            // destroyContainer catches this exception type to report a missing folder as false.
            throw new NullPointerException("Container of this ID doesn't exist." + containerId);
        }
        //there will always be less than 2 children left in our folder
        Element childElement = elementByContainer(writableDatabase, containerId);
        if(childElement == null)
            Log.w(TAG, ourElement+" there are no children in this container");

        // findElement counts the children after the first, so a count above zero means two or more
        // remain and the removal is refused.
        if (childElement != null && childElement.getChildCount() > 0)
            throw new IllegalArgumentException("Container " + containerId + " has more than 1 child");

        if (writableDatabase.delete("MainTable", "main_ID=?", idArgs(containerId)) < 0)
            throw new SQLiteException("Failed to delete " + ourElement + " from mainTable");

        if (writableDatabase.delete("FolderTable", "folder_ID=?", idArgs(containerId)) < 0)
            throw new SQLiteException("Failed to delete " + ourElement + " from folderTable");

        if (childElement != null) {
            if (writableDatabase.update("MainTable", mainValues(ourElement.containerId, ourElement.position), "main_ID=?", idArgs(childElement.id)) < 0)
                throw new SQLiteException("Failed to move " + childElement + " out of " + ourElement);
        }else if(collectPositions){
            collectFreePositions(writableDatabase, ourElement.containerId, ourElement.position, 0);
        }
        return true;
    }

    private Element elementById(SQLiteDatabase db, long iD) {
        return findElement(db, "main_ID=?", idArgs(iD));
    }

    //Shifts the positions in [startPosition, endPosition) of the container by byHowMuch
    private void shiftPositions(SQLiteDatabase writeable, long containerId, int startPosition, int endPosition, int byHowMuch) {
        // A zero shift changes nothing and a reversed range matches no rows, so both return before
        // touching the database; an empty range (start equal to end) still runs but updates no
        // row.
        if (byHowMuch == 0)
            return;

        if (endPosition < startPosition)
            return;

        // One UPDATE with bound arguments moves every matching row. Example: start 5, end 8 and
        // byHowMuch -2 move positions 5, 6 and 7 of that container to 3, 4 and 5.
        String updateStatement = "UPDATE MainTable"
                + " SET main_position = main_position +(?)"
                + " WHERE main_containerId =?"
                + " AND main_position >=?"
                + " AND main_position <?";

        Object[] arguments = new Object[4];
        arguments[0] = byHowMuch;
        arguments[1] = containerId;
        arguments[2] = startPosition;
        arguments[3] = endPosition;

        writeable.execSQL(updateStatement,
                arguments);

    }

    /**
     * This method finds empty slots in the container's positions, starting at minimumThreshold.
     * If the gaps are not enough, positions after the last occupied one are added.
     */
    ArrayList<Integer> findEmptySlots(SQLiteDatabase writeable, long containerId, int minimumThreshold, int slotSize) {
        ArrayList<Integer> returnList = new ArrayList<>();

        // A negative threshold is raised to 0, so no position below 0 is ever returned.
        if (minimumThreshold < 0) minimumThreshold = 0; //fixup just in case

        String[] selectArgs = {String.valueOf(containerId), String.valueOf(minimumThreshold)};
        Cursor tempCursor = writeable.query("MainTable",
                MainTable.columns,
                "main_containerId=? AND main_position>=?",
                selectArgs,
                null,
                null,
                "main_position ASC",
                null);

        try {
            // position holds the last slot known to be occupied; every slot strictly between it
            // and the next occupied one is free.
            int position = minimumThreshold - 1;  //NOTE: that we subtract 1 here, as it is incremented before use
            // Example: positions 0, 1, 3 and 6 with threshold 0 and slotSize 3 give [2, 4, 5]. The
            // size is checked once per row, so a wide gap is added whole and the list can hold
            // more than slotSize entries; callers consume from the front.
            while (tempCursor.moveToNext() && returnList.size() < slotSize) {
                int occupiedPos = tempCursor.getInt(2);
                if (++position < occupiedPos) {
                    do {
                        returnList.add(position++);
                    } while (position < occupiedPos);
                }
                // Jumping to occupiedPos instead of incrementing also handles two rows that share
                // a position.
                position = occupiedPos;
            }

            // When the gaps fall short, the remaining slots follow the last occupied position, or
            // start at the threshold when no rows lie at or above it. In the example with slotSize
            // 4, 7 is appended.
            if (returnList.size() < slotSize) {
                position++;
                while (returnList.size() < slotSize) {
                    returnList.add(position++);
                }
            }
        } finally {
            tempCursor.close();
        }

        return returnList;
    }

    /**
     * This method is meant for finding empty slots when we want to collapse/move apps out of the
     * same container. As in when removing an app from its parent container.
     * It compresses the app positions from minimumThreshold on, row by row, and collects the
     * positions freed at the row ends until enough slots were found.
     *
     * @return the freed positions in the order they were found.
     */
    ArrayList<Integer> collectFreePositions(SQLiteDatabase writeable, long containerId, int minimumThreshold, int slotSize) {
        // The page layout of this container decides where each page starts.
        RecyclerGridParams params = RecyclerGridParams.fromParams(context, containerId);
        ArrayList<Integer> returnList = new ArrayList<>();

        // A negative threshold compacts the whole container from 0 and disables the early stop
        // once enough slots are found.
        final boolean useFullRow = minimumThreshold >= 0;
        if (!useFullRow) minimumThreshold = 0; //fixup just in case

        String[] selectArgs = {String.valueOf(containerId), String.valueOf(minimumThreshold)};
        Cursor tempCursor = writeable.query("MainTable",
                MainTable.columns,
                "main_containerId=? AND main_position>=?",
                selectArgs,
                null, null, "main_position ASC");

        // temporaryThreshold is the last position read, starting just below the threshold;
        // rollingPosition starts the run of rows still waiting to be shifted down by offset;
        // gapStart marks where the last gap began.
        final int lowerBound = minimumThreshold - 1;
        int temporaryThreshold = lowerBound;
        int offset = 0;
        int rollingPosition = 0;
        int gapStart = -1;
        int position;
        try {
            while (true) {
                // When the rows run out, the run starting at rollingPosition is left for the final
                // shift after the loop.
                if (!tempCursor.moveToNext()) {
                    position = rollingPosition;
                    break;
                }
                //Get our iterator position from the next item in our cursor
                position = tempCursor.getInt(2);

                //if we're still on the same row, just shift the position
                //or if we're below our threshold
                if (params.isSamePage(temporaryThreshold, position) || temporaryThreshold <= lowerBound) {
                    if (temporaryThreshold + 1 < position) {
                        shiftPositions(writeable, containerId, rollingPosition, position, -offset);
                        offset += (rollingPosition - gapStart);
                        rollingPosition = position;
                        gapStart = temporaryThreshold + 1;
                    }
                } else {//otherwise collapse the positions
                    // A row on a new page: the previous page's run is shifted down up to this
                    // page's start, closing its gaps.
                    gapStart = params.pageStartOfPosition(position);
                    shiftPositions(writeable, containerId, rollingPosition, gapStart, -offset);

                    //add missing coordinates
                    for (int i = temporaryThreshold - offset + 1; i < params.pageStartOfPosition(position); i++) {
                        returnList.add(i);
                    }
                    gapStart--;

                    // With a non-negative threshold, rows on later pages stay put once enough
                    // slots are found; offset is reset so the closing shift does nothing.
                    if (useFullRow && returnList.size() >= slotSize) {
                        offset = 0;
                        break;
                    }
                    // Each new page starts its own run with no offset, so shifting never crosses a
                    // page boundary.
                    rollingPosition = position;
                    offset = 0;
                    //continue to next item
                }
                temporaryThreshold = position;
            }

            // Shifts the last pending run, then pads the list with slots after the last item, at
            // its shifted position, one per missing entry.
            int nextPosition = temporaryThreshold + 1;
            shiftPositions(writeable, containerId, position, nextPosition, -offset);
            while (returnList.size() < slotSize) {
                returnList.add(nextPosition - offset);
                nextPosition++;
            }


        } finally {
            tempCursor.close();
        }

        return returnList;
    }

    /**
     * Finds an app by package and activity alias and rewrites its label and version. Returns its
     * id, or -1 when no row matches or the update changes nothing. With duplicate rows the first
     * is updated and the rest are only logged.
     */
    long internalUpdateApp(SQLiteDatabase writeable, String pkgName, String label, int version, String activityAlias) {
        //Find the id of the app by its package and activity alias

        long iD = -1;
        // SQL equality never matches NULL, so a missing alias becomes the empty string for both
        // the lookup and the stored value.
        if (activityAlias == null) activityAlias = "";

        Cursor appIdCursor = writeable.query(false, "AppTable", AppTable.columns,
                "app_package=? AND app_activity_alias=?",
                new String[]{pkgName, activityAlias}, null, null, null, null);

        try {
            if (appIdCursor.moveToNext()) {
                iD = appIdCursor.getLong(0);
            }

            if (appIdCursor.moveToNext()) {
                Log.e(TAG, "internalUpdateApp: duplicate iD? " + iD + "for app " + label);
            }

            if (iD >= 0) {
                int rowsUpdated = writeable.update("AppTable",
                        appValues(iD, pkgName, label, version, activityAlias),
                        "app_ID=?",
                        idArgs(iD));
                if (rowsUpdated < 1)
                    return -1;
                else
                    return iD;
            }
        } finally {
            appIdCursor.close();
        }
        return -1;
    }

    /**
     * Places a new app in the main container (-1) at the first free slot. The MainTable row comes
     * first, so its id can key the AppTable row. The slot leaves freeSlots only when the AppTable
     * insert succeeds, so the same list can be passed to the next call. Returns the new row id
     * (app_ID, the integer primary key), or -1 on failure.
     */
    long insertApp(SQLiteDatabase writeable, List<Integer> freeSlots, String packageName, String pkgLabel, int version, String activityName) {
        if (freeSlots.size() < 1) throw new IllegalArgumentException("List of empty slots must have at least 1 element to consume");
        long mainEntry = writeable.insert("MainTable", null, mainValues(-1L, freeSlots.get(0)));
        long appEntry = writeable.insert("AppTable", null, appValues(mainEntry, packageName, pkgLabel, version, activityName));
        if (appEntry > -1) {
            //if we're going to add an app to our database then register the slot as allocated
            freeSlots.remove(0);
        }
        return appEntry;
    }

    /**
     * Reads the four columns after appIdColumn as package, label, version and activity alias, in
     * AppTable's column order.
     */
    private AppData readAppItem(AppCursor cursor) {
        AppData appData = new AppData(cursor.getLong(cursor.appIdColumn),
                cursor.getString(cursor.appIdColumn + 1),
                cursor.getString(cursor.appIdColumn + 2),
                cursor.getInt(cursor.appIdColumn + 3),
                cursor.getString(cursor.appIdColumn + 4));

        attachIconSource(appData, cursor);

        return appData;
    }

    /**
     * Same slot-consuming contract as insertApp, for an existing row: the slot leaves freeSlots
     * only when the update touched a row.
     */
    private boolean moveAppToSlot(SQLiteDatabase writeable, List<Integer> freeSlots, long itemId) {
        if (freeSlots.size() < 1) throw new IllegalArgumentException("List of empty slots must have at least 1 element to consume");
        boolean moved = writeable.update("MainTable", mainValues(-1L, freeSlots.get(0)), "main_ID=?", idArgs(itemId)) > 0;
        if (moved) {
            //the slot is taken now
            freeSlots.remove(0);
        }
        return moved;
    }

    /**
     * Makes three reads: the folder's MainTable row for its own container and position,
     * FolderTable joined to MainTable for the label, and the apps inside in position order. The
     * app query starts from AppTable, so a nested folder would not appear in items. Throws
     * SQLiteException when either the MainTable or the FolderTable row is missing.
     */
    FolderData.FolderDataStatic loadFolder(SQLiteDatabase database, long folderId) {
        Element ourElement = elementById(database, folderId);
        if (ourElement == null) throw new SQLiteException("Folder with ID " + folderId + "does not exist");

        ArrayList<AppData.AppDataStatic> items = new ArrayList<>();
        String folderName;
        AppCursor folderCursor = (AppCursor) database.query("FolderTable LEFT JOIN MainTable ON folder_ID=main_ID",
                DbSchema.mainFolderColumns, "main_ID=?", idArgs(folderId), null, null, null);

        AppCursor cursor = (AppCursor) database.query("AppTable"
                        + " LEFT JOIN IconsTable ON app_ID=icon_app_ID"
                        + " LEFT JOIN MainTable ON app_ID=main_ID"
                , DbSchema.appColumns
                , "main_containerId=?"
                , idArgs(folderId)
                , null
                , null
                , "main_position ASC");
        try {
            if (folderCursor.moveToNext()) {
                // The label is the column right after folder_ID in the joined cursor.
                folderName = folderCursor.getString(folderCursor.folderIdColumn + 1);
            } else {
                throw new SQLiteException("Folder does not exist in the database " + folderId);
            }
            while (cursor.moveToNext()) {
                items.add(readAppData(cursor));
            }
        } finally {
            cursor.close();
            folderCursor.close();
        }
        return new FolderData.FolderDataStatic(folderId, folderName, items, ourElement.containerId, ourElement.position);
    }

    /**
     * Returns null for zero or several matches, so callers such as upsertIcon treat both cases as
     * failure.
     */
    AppData.AppDataStatic loadAppData(SQLiteDatabase readable, long appId) {
        List<AppData.AppDataStatic> loaded = loadAppsData(readable, appId);
        if (loaded.size() > 1) {
            Log.e(TAG, "loadAppData: We shouldn't find more than one apps with same id :" + appId);
            return null;
        } else if (loaded.isEmpty()) {
            Log.e(TAG, "loadAppData: app doesn't exist");
            return null;
        }
        return loaded.get(0);
    }

    List<AppData.AppDataStatic> loadAppsData(SQLiteDatabase readable, long... appId) {
        // An empty IN () list is not valid SQL, so no query is run for zero ids.
        if (appId.length < 1) return new ArrayList<>(0);

        List<AppData.AppDataStatic> items = new ArrayList<>(appId.length);

        // One placeholder per id: ids 4 and 9 give "main_ID IN (?, ?)" with arguments "4" and "9".
        StringBuilder selection = new StringBuilder("main_ID").append(" IN (?");
        for (int i = 1; i < appId.length; i++) {
            selection.append(", ?");
        }
        selection.append(")");

        String[] selArgs = new String[appId.length];
        for (int i = 0; i < appId.length; i++) {
            selArgs[i] = String.valueOf(appId[i]);
        }

        AppCursor cursor = (AppCursor) readable.query("AppTable"
                        + " LEFT JOIN IconsTable ON app_ID=icon_app_ID"
                        + " LEFT JOIN MainTable ON app_ID=main_ID"
                , DbSchema.appColumns, selection.toString(), selArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                items.add(readAppData(cursor));
            }
        } finally {
            cursor.close();
        }
        // A shortfall, for example from unknown or repeated ids, is logged, but the partial list
        // is still returned.
        if (items.size() < 1) Log.e(TAG, "loadAppData: Failed to load any appdata for ids :" + Arrays.toString(appId));
        if (items.size() != appId.length) Log.e(TAG, "loadAppData: Failed to load appdatas ids :" + Arrays.toString(appId));
        return items;
    }

    Context getContext() {
        return context;
    }

    /**
     * Unlike readAppItem, this also copies the MainTable id, container and position from the three
     * columns starting at mainIdColumn.
     */
    AppData.AppDataStatic readAppData(AppCursor cursor) {
        AppData.AppDataStatic app = new AppData.AppDataStatic(cursor.getLong(cursor.mainIdColumn),
                cursor.getLong(cursor.mainIdColumn + 1),
                cursor.getInt(cursor.mainIdColumn + 2),
                cursor.getString(cursor.appIdColumn + 1),
                cursor.getString(cursor.appIdColumn + 2),
                cursor.getInt(cursor.appIdColumn + 3),
                cursor.getString(cursor.appIdColumn + 4));

        attachIconSource(app, cursor);

        return app;
    }

    /**
     * Chooses the icon in priority order: an icon pack entry when the provider name column is set,
     * otherwise a file URI when icon_url is set. Only when neither applies (or there is no icon
     * row or no cursor) is a bundled resource looked up by AppName in IconMapProvider's map.
     * setAppInfo is called even when nothing was found, with null.
     */
    void attachIconSource(AppData appData, AppCursor cursor) {
        IconSource source = null;
        if (cursor != null) {
            if (cursor.isIconRow()) {
                if (!cursor.isNull(cursor.iconAppIdColumn + 1)) {//icon provider
                    source = IconSource.ofIconPack(cursor.getString(cursor.iconAppIdColumn + 1), cursor.getString(cursor.iconAppIdColumn + 2));
                } else if (!cursor.isNull(cursor.iconAppIdColumn + 3)) {//icon url
                    source = IconSource.ofFileUri(cursor.getString(cursor.iconAppIdColumn + 3));
                }
            }
        }

        if (source == null) {
            HashMap<AppName, Integer> iconMap = IconMapProvider.getIconMap(context);
            //check if we have a icon
            AppName name = AppName.fromAppItem(appData);
            if (name.isInMap(iconMap)) {
                source = IconSource.ofResource(name.getFromMap(iconMap));
            }
        }

        appData.setAppInfo(source);
    }

    /**
     * Stores an icon pack entry for the app and returns the reloaded app, or null on failure (see
     * upsertIcon).
     */
    public AppData.AppDataStatic setIconProviderRes(long appId, String pkgName, String resName) {
        ContentValues iconValues = iconProviderValues(appId, pkgName, resName);
        return upsertIcon(appId, iconValues);
    }

    /**
     * Stores a file URI icon for the app, with the same return contract.
     */
    public AppData.AppDataStatic setIconUrl(long appId, String url) {
        ContentValues iconValues = iconUrlValues(appId, url);
        return upsertIcon(appId, iconValues);
    }

    /**
     * Updates the app's IconsTable row, inserting one if none existed, then reloads the app in the
     * same transaction so the result already carries the new icon. A failed insert or a missing
     * app returns null without marking success, which rolls the icon write back.
     */
    private AppData.AppDataStatic upsertIcon(long appId, ContentValues iconValues) {
        SQLiteDatabase db = getWritableDatabase();

        AppData.AppDataStatic updatedItem = null;
        try {
            db.beginTransaction();

            if (db.update("IconsTable", iconValues, "icon_app_ID=?", idArgs(appId)) < 1)
                if (db.insert("IconsTable", null, iconValues) < 0)
                    return null;

            updatedItem = loadAppData(db, appId);
            if (updatedItem == null) return null;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedItem;
    }

    /**
     * Returns null and changes nothing when the app had no custom icon; otherwise attachIconSource
     * gives the reloaded app a bundled resource icon if the icon map has one.
     */
    public AppData.AppDataStatic removeIcon(long appId) {
        SQLiteDatabase db = getWritableDatabase();

        AppData.AppDataStatic updatedItem = null;
        try {
            db.beginTransaction();

            if (db.delete("IconsTable", "icon_app_ID=?", idArgs(appId)) < 1) return null;
            updatedItem = loadAppData(db, appId);
            if (updatedItem == null) return null;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedItem;
    }

    /**
     * Upsert keyed by package name: the insert runs only when the update matched no row, and
     * stateVal carries the package name, so the inserted row is complete. Returns the stored
     * state, or null after a failed insert, in which case the transaction is rolled back.
     */
    public AppBlockState setBlockState(String pkgName, boolean blocked) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            final String[] pkgArgs = {pkgName};
            final ContentValues stateVal = blockedValues(pkgName, blocked);
            // update the existing row, insert one if there is none
            if (db.update("BlockedTable",
                    stateVal,
                    "blocked_app_pkg_name=?",
                    pkgArgs) < 1 &&
                    db.insert("BlockedTable", null, stateVal) < 0)
                return null;
            db.setTransactionSuccessful();

            return AppBlockState.from(blocked);
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * try-with-resources closes the handle on every path.
     */
    public AppBlockState getBlockState(String pkg) {
        final String[] blockSelectionArgs = {pkg};

        try (SQLiteDatabase db = getReadableDatabase()) {
            final AppCursor query = (AppCursor) db.query(
                    "BlockedTable",
                    BlockedTable.columns,
                    "blocked_app_pkg_name =? ",
                    blockSelectionArgs,
                    null,
                    null,
                    null);
            if (query != null) {
                final boolean exists = query.moveToFirst();
                // No row gives UNDEFINED. Otherwise column 2 of BlockedTable.columns is read, and
                // any non-zero value means blocked; with several rows for one package the first
                // wins.
                final AppBlockState state = exists ? AppBlockState.from(query.getInt(2) != 0) : AppBlockState.UNDEFINED;
                query.close();
                return state;
            } else {
                return null;
            }
        }
    }

    /**
     * Load up the containers content, ordering them by position.
     *
     * @param containerID The container id whose content to load
     * @param limit       Optional maximum amount of items. Set to 0 for no limit
     * @return A sparsearray containing mapping positions to their items.
     */
    public SparseArray<IconData> loadContainersContent(long containerID, int limit) {
        // The handle is closed only after the recursive read has finished.
        SQLiteDatabase db = getReadableDatabase();
        SparseArray<IconData> data = readContainerItems(db, containerID, limit);
        db.close();
        return data;
    }

    /**
     * Loads up the current containers content, for folders it will also open other containers
     * and read them too(recursively)
     *
     * @param readable    The database to pull data from
     * @param containerID the container to load data from
     * @param limit       the maximum amount of items to load (defaults on all items)
     * @return A sparsearray containing mapping positions to their items.
     */
    private SparseArray<IconData> readContainerItems(SQLiteDatabase readable, long containerID, int limit) {
        // Ids of -3 and below are rejected, as in saveContainersContent.
        if (containerID <= -3L)
            throw new IllegalArgumentException("Invalid containerId: " + containerID + ". Have you initialized the adapter?");
        // A null limit leaves out the LIMIT clause, so 0 or a negative limit loads everything.
        String limitArg = (limit > 0) ? String.valueOf(limit) : null;
        SparseArray<IconData> dataArray = new SparseArray<>();

        // Each MainTable row is joined to both AppTable and FolderTable, so one query returns app
        // and folder children; AppCursor reports which kind matched.
        AppCursor cursor = (AppCursor) readable.query("MainTable"
                        + " LEFT JOIN AppTable ON main_ID=app_ID"
                        + " LEFT JOIN IconsTable ON main_ID=icon_app_ID"
                        + " LEFT JOIN FolderTable ON main_ID=folder_ID"
                , DbSchema.appFolderColumns
                , "main_containerId=?"
                , idArgs(containerID)
                , null
                , null
                , "main_position ASC"
                , limitArg);

        try {
            while (cursor.moveToNext()) {
                long childId = cursor.getLong(cursor.mainIdColumn);
                // The third MainTable column becomes the SparseArray key; when two rows share a
                // position, only the later one is kept.
                int childPosition = cursor.getInt(cursor.mainIdColumn + 2);
                IconData iconData;
                if (cursor.isAppRow()) {
                    iconData = readAppItem(cursor);
                } else {
                    //We are guaranteed to have a folder item row
                    if (containerID == childId) {
                        Log.e(TAG, "loadContainersContent: tried to perform cyclic recursive container read: " + containerID);
                        return null;
                    }
                    // In appFolderColumns the folder columns follow the app columns, so the label
                    // is one past appColumnCount.
                    String label = cursor.getString(DbSchema.appColumnCount + 1);
                    iconData = new FolderData(
                            childId,
                            label,
                            //recursive
                            readContainerItems(
                                    readable,
                                    childId,
                                    FolderData.maxItems
                            ));
                }
                dataArray.put(childPosition, iconData);
            }
        } finally {
            cursor.close();
        }

        if (dataArray.size() < 1) {
            Log.w(TAG, "loadContainersContent: Loading items for " + containerID + " gave us no results");
        }
        return dataArray;
    }

    /**
     * Returns the first matching MainTable row as an Element, or null. Each further row adds one
     * to its childCount, so for a container query childCount is the number of children minus one:
     * a folder with three children yields its first child with childCount 2. A lookup by main_ID
     * matches at most one row and keeps childCount at 0.
     */
    private Element findElement(SQLiteDatabase db, final String selection, final String[] arguments) {
        Cursor cursor = db.query("MainTable",
                MainTable.columns,
                selection, arguments,
                null, null, null);

        Element firstElement = null;
        try {
            if (cursor.moveToNext()) {
                firstElement = new Element(cursor);
            }

            if (!cursor.moveToNext()) {
                return firstElement;
            }

            if (firstElement != null) {
                firstElement.incrementChildCount();
            }

            while (cursor.moveToNext()) {
                if (firstElement != null) {
                    firstElement.incrementChildCount();
                }
            }
        } finally {
            cursor.close();
        }
        return firstElement;
    }

    public AddAppDbBuilder createDbBuilder() {

        // The builder receives this helper, not an open database handle.
        return new AddAppDbBuilder(this);
    }

    public AppValidator createValidator(AppManager.UninstallPayload payload, String... pkgNames) {
        return new AppValidator(this, payload, pkgNames);
    }

    /**
     * Decides whether a dragged item may be dropped: a fill always, a folder only while it still
     * has children, an app only while its MainTable row exists; any other layout throws.
     */
    public boolean canDrop(IconData item) {
        switch (item.getLayoutRes()) {
            case R.layout.recyclerview_fill:
                return true;

            case R.layout.recyclerview_folder:
                return hasChildren(item.getItemId());

            case R.layout.recyclerview_app:
                return containerExists(item.getItemId());

            default:
                throw new IllegalArgumentException("This should not be dragged");
        }
    }

    /**
     * In-memory copy of one MainTable row, read from columns 0 to 2 of MainTable.columns as id,
     * container and position; findElement fills in childCount.
     */
    private class Element {
        final long id;
        final long containerId;
        final int position;
        int childCount = 0;

        void incrementChildCount() {
            childCount++;
        }

        int getChildCount() {
            return childCount;
        }

        @Override
        public String toString() {
            return "MainTable Element: [ID=" + id + ", containerId=" + containerId + ", position=" + position + "]";
        }

        private Element(Cursor cursor) {
            id = cursor.getLong(0);
            containerId = cursor.getLong(1);
            position = cursor.getInt(2);
        }
    }
}
