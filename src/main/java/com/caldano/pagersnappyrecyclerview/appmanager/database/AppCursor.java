/*
 * Cursor that Factory creates in place of a plain SQLiteCursor. It resolves the indexes of its key
 * columns once, when it is constructed, so callers can tell which parts a joined row carries.
 * getColumnIndex gives -1 for a column the query did not select, and the has-checks test for that.
 * The is-row checks also require a non-null value, which rules out the empty side of a LEFT JOIN.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

final class AppCursor extends SQLiteCursor {
    final int mainIdColumn = getColumnIndex(DbSchema.MainTable.MAIN_ID);
    final int appIdColumn = getColumnIndex(DbSchema.AppTable.APP_ID);
    final int iconAppIdColumn = getColumnIndex(DbSchema.IconsTable.ICON_APP_ID);
    /* -1 unless the query selects folder columns */
    final int folderIdColumn = getColumnIndex(DbSchema.FolderTable.KEY_FOLDER_ID);

    boolean hasAppColumn() {
        return appIdColumn != -1;
    }

    boolean hasIconColumn() {
        return iconAppIdColumn != -1;
    }

    boolean isAppRow() {
        // A row counts as an app only if the projection has app_ID and this row's value is not
        // null.
        return hasAppColumn() && !isNull(appIdColumn);
    }

    boolean isIconRow() {
        return hasIconColumn() && !isNull(iconAppIdColumn);
    }

    private AppCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver, editTable, query);
    }

    static final class Factory implements SQLiteDatabase.CursorFactory {
        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
            return new AppCursor(masterQuery, editTable, query);
        }
    }

}
