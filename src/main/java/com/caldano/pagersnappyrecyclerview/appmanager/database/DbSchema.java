/*
 * Holds the table and column names for the main, app, folder, icon and blocked tables, column
 * lists used as query projections, and helpers that build ContentValues rows. The static block
 * joins the per-table column lists in a fixed order, so appColumns lists the MainTable columns
 * first, then the AppTable columns, then the IconsTable columns. appFolderColumns appends the
 * FolderTable columns to that list. AppCursor finds its column indexes by name in these
 * projections.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.content.ContentValues;

public abstract class DbSchema {
    static final String[] appColumns;
    static final String[] mainFolderColumns;
    static final String[] appFolderColumns;
    static final int appColumnCount;

    static {
        // Counts: MainTable 3, AppTable 5 and IconsTable 4 give appColumnCount 12; adding
        // FolderTable's 2 gives 14 for appFolderColumns and 5 for mainFolderColumns.
        appColumns = StringArrays.concat(MainTable.columns, AppTable.columns, IconsTable.columns);
        mainFolderColumns = StringArrays.concat(MainTable.columns, FolderTable.columns);
        appFolderColumns = StringArrays.concat(appColumns, FolderTable.columns);
        appColumnCount = appColumns.length;
    }

    private static abstract class StringArrays {
        /**
         * Sums the lengths first so the result is allocated once, then copies each array at a
         * running offset. Example: lengths 3 and 2 give 5 entries, with the second array starting
         * at index 3.
         */
        private static String[] concat(String[]... arrays) {
            int size = 0;
            for (String[] array : arrays) size += array.length;
            int offset = 0;
            final String[] s = new String[size];
            for (String[] a : arrays) {
                System.arraycopy(a, 0, s, offset, a.length);
                offset += a.length;
            }
            return s;
        }
    }

    abstract static class MainTable {
        static final String TABLE_MAIN = "MainTable";
        static final String MAIN_CONTAINER_ID = "main_containerId";
        static final String MAIN_POSITION = "main_position";
        static final String MAIN_ID = "main_ID";
        static final String[] columns;
        static {
            columns = new String[]{MAIN_ID, MAIN_CONTAINER_ID, MAIN_POSITION};
        }

        /**
         * pid is stored in main_containerId and main_ID is not set here; AddAppDbBuilder takes the
         * insert's row id as the app key.
         */
        static ContentValues mainValues(long pid, int ndx) {
            final ContentValues values = new ContentValues(2);
            values.put(MAIN_CONTAINER_ID, pid);
            values.put(MAIN_POSITION, ndx);
            return values;
        }
    }


    abstract static class AppTable {
        static final String TABLE_APP = "AppTable"; // Table name
        static final String APP_ID = "app_ID";
        static final String APP_PACKAGE = "app_package";
        static final String APP_LABEL = "app_label";
        static final String APP_VERSION = "app_version";
        static final String APP_ACTIVITY_ALIAS = "app_activity_alias";
        /**
         * AppValidator treats inserted ids below this value as failures.
         */
        static final long _AVAILABLE = -1;
        static final String[] columns;

        static {
            columns = new String[]{ APP_ID, APP_PACKAGE, APP_LABEL, APP_VERSION, APP_ACTIVITY_ALIAS};
        }

        /**
         * pid becomes app_ID, which ties this row to the MainTable row whose row id it is and to
         * the icon row through the join.
         */
        static ContentValues appValues(long pid, String packageName, String label, int versionCode, String activityName) {
            final ContentValues cv = new ContentValues(5);
            cv.put(APP_ID, pid);
            cv.put(APP_PACKAGE, packageName);
            cv.put(APP_LABEL, label);
            cv.put(APP_VERSION, versionCode);
            cv.put(APP_ACTIVITY_ALIAS, activityName);
            return cv;
        }
    }

    abstract static class FolderTable {
        static final String KEY_FOLDER_ID = "folder_ID";
        private static final String FOLDER_LABEL = "folder_label";

        static final String[] columns = { KEY_FOLDER_ID, FOLDER_LABEL};

        static ContentValues folderValues(long pid, String label) {
            final ContentValues cv = new ContentValues(2);
            cv.put(KEY_FOLDER_ID, pid);
            cv.put(FOLDER_LABEL, label);
            return cv;
        }
    }

    abstract static class IconsTable {
        static final String TABLE_ICON_PROVIDER = "IconsTable";
        static final String ICON_APP_ID = "icon_app_ID";
        static final String ICON_PROVIDER_NAME = "icon_provider_name";
        private static final String ICON_PROVIDER_RES_NAME = "icon_provider_res_name";
        static final String ICON_URL = "icon_url";

        static final String[] columns = { ICON_APP_ID, ICON_PROVIDER_NAME, ICON_PROVIDER_RES_NAME, ICON_URL};

        /**
         * ICON_URL is explicitly null here, and iconUrlValues does the reverse, so each icon row
         * carries one kind of source.
         */
        static ContentValues iconProviderValues(long pid, String iconProviderName, String resName) {
            final ContentValues cv = new ContentValues(4);
            cv.put(ICON_APP_ID, pid);
            cv.put(ICON_PROVIDER_NAME, iconProviderName);
            cv.put(ICON_PROVIDER_RES_NAME, resName);
            cv.putNull(ICON_URL);
            return cv;
        }

        static ContentValues iconUrlValues(long pid, String url) {
            final ContentValues cv = new ContentValues(4);
            cv.put(ICON_APP_ID, pid);
            cv.putNull(ICON_PROVIDER_NAME);
            cv.putNull(ICON_PROVIDER_RES_NAME);
            cv.put(ICON_URL, url);
            return cv;
        }
    }

    abstract static class BlockedTable {
        static final String BLOCKED_ID = "blocked_app_ID";
        static final String BLOCKED_PACKAGE_NAME = "blocked_app_pkg_name";
        static final String BLOCKED_APP_BLOCK_STATE = "blocked_app_block_state";

        static final String[] columns = { BLOCKED_ID, BLOCKED_PACKAGE_NAME, BLOCKED_APP_BLOCK_STATE};

        /**
         * The blocked id is not set; only the package name and the block state are written.
         */
        static ContentValues blockedValues(String packageName, boolean blockState) {
            final ContentValues cv = new ContentValues(2);
            cv.put(BLOCKED_PACKAGE_NAME, packageName);
            cv.put(BLOCKED_APP_BLOCK_STATE, blockState);
            return cv;
        }
    }
}
