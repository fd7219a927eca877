/*
 * Names the widget table and its columns, builds its CREATE statement, and turns an item and its
 * list position into the row values that saveWidgets inserts.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.content.ContentValues;

abstract class WidgetTableSchema {
    static String tableName = "WidgetsTable";
    static String idColumn = "Widget_Id";
    static String positionColumn = "Widget_position";
    static String widthColumn = "Widget_width";
    static String heightColumn = "Widget_height";
    static String packageColumn = "Widget_Packagename";
    /**
     * Widget id is the primary key, so no two rows can share an id, and every column is not null.
     */
    static String createTableSql = new StringBuilder().append("CREATE TABLE ").append(tableName).append(" ( ").append(idColumn).append(" integer primary key not null, ").append(positionColumn).append(" integer not null, ").append(widthColumn).append(" integer not null, ").append(heightColumn).append(" integer not null,").append(packageColumn).append(" text not null)").toString();
    /**
     * Order matters: WidgetDatabaseHelper reads cursor columns by index, 0 id, 1 position, 2
     * width, 3 height, 4 package.
     */
    static String[] columns = {idColumn, positionColumn, widthColumn, heightColumn, packageColumn};

    static ContentValues toContentValues(WidgetProviderItem item, int position) {
        ContentValues values = new ContentValues(5);
        values.put(idColumn, item.getWidgetId());
        values.put(positionColumn, position);
        // Width stores the item's column count and height its row count.
        values.put(widthColumn, item.getColumn());
        values.put(heightColumn, item.getRow());
        values.put(packageColumn, item.getProviderInfo().provider.getPackageName());
        return values;
    }
}
