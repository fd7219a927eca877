/*
 * Stores the editor's widget list in a single SQLite table, at version 1, whose layout comes from
 * WidgetTableSchema. Both readers query every row ordered by saved position and read columns by
 * index in WidgetTableSchema.columns order (0 id, 2 width, 3 height); loadWidgets also drops rows
 * whose widget id no longer has provider info. saveWidgets rewrites the whole table, and
 * removeWidgetsForPackage deletes rows by package. Each method opens its own database and closes
 * it before returning.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class WidgetDatabaseHelper extends SQLiteOpenHelper {
    private static final String logTag = "WidgetDataSQL";

    public WidgetDatabaseHelper(Context context) {
        super(context, "WidgetData.db", null, 1);
    }

    /**
     * Returns plain items with no provider lookups, in ascending saved position; an empty table
     * gives an empty list.
     */
    List<WidgetItem> readSavedWidgets() {
        List<WidgetItem> widgets = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(WidgetTableSchema.tableName, WidgetTableSchema.columns, null, null, null, null, WidgetTableSchema.positionColumn + " ASC");

        try {
            while(cursor.moveToNext()) {
                widgets.add(new WidgetItem(cursor.getInt(0), cursor.getInt(2), cursor.getInt(3)));
            }
        } finally {
            // Closing in finally releases the cursor and connection even when reading a row
            // throws.
            cursor.close();
            database.close();
        }

        return widgets;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(WidgetTableSchema.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any schema version change discards all saved widgets instead of migrating them.
        database.execSQL("DROP TABLE IF EXISTS " + WidgetTableSchema.tableName);
        this.onCreate(database);
    }

    List<WidgetProviderItem> loadWidgets(Context context, AppWidgetManager manager) {
        List<WidgetProviderItem> widgets = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(WidgetTableSchema.tableName, WidgetTableSchema.columns, null, null, null, null, WidgetTableSchema.positionColumn + " ASC");

        try {
            while(cursor.moveToNext()) {
                int widgetId = cursor.getInt(0);
                AppWidgetProviderInfo providerInfo = manager.getAppWidgetInfo(cursor.getInt(0));
                // Widgets whose provider is no longer available are skipped
                if (providerInfo != null) {
                    widgets.add(new WidgetProviderItem(widgetId, cursor.getInt(2), cursor.getInt(3), context, providerInfo));
                }

            }
        } finally {
            cursor.close();
            database.close();
        }

        return widgets;
    }

    /**
     * Replaces the table contents within one transaction: positions are renumbered 0, 1, 2 and so
     * on from list order, and a null or empty list simply clears the table.
     */
    void saveWidgets(List<WidgetProviderItem> widgets) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();

        try {
            database.delete(WidgetTableSchema.tableName, null, null);
            if (widgets != null && !widgets.isEmpty()) {
                int position = 0;

                for (WidgetProviderItem widget : widgets) {
                    // insert returns -1 on failure, for instance when a repeated widget id hits
                    // the primary key; that row is logged and skipped, and the transaction still
                    // commits.
                    if (database.insert(WidgetTableSchema.tableName, null, WidgetTableSchema.toContentValues(widget, position)) < 0L) {
                        Crashlytics.log(Log.ERROR, logTag, "Failed to insert an item into the database " + widget);
                    }
                    ++position;
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    void removeWidgetsForPackage(String packageName) {
        SQLiteDatabase database = this.getWritableDatabase();

        try {
            database.beginTransaction();
            // The delete commits only when at least one row matched; with no match, ending the
            // transaction without success leaves the table unchanged.
            int deleted = database.delete(WidgetTableSchema.tableName, WidgetTableSchema.packageColumn + " = ?", new String[]{packageName});
            if (deleted > 0) {
                Log.d(logTag, "onPackageRemoved: removing package deleted " + deleted + " widgets");
                database.setTransactionSuccessful();
            }
        } finally {
            database.endTransaction();
            database.close();
        }
    }

}
