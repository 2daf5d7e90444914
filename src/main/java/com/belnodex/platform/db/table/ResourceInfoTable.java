/*
 * Maps resource_info rows between ContentValues and a prepared statement. getColumns lists etag,
 * last_modified, local_path and url in the order bindValues fills parameters 1 to 4, and
 * getColumnCount reports 4. Values that are absent or null are bound as empty strings.
 */
package com.belnodex.platform.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;

/**
 * This class is used for data operation of resource
 */
public class ResourceInfoTable extends BaseTable {

    /**
     * Create an object of {@link ResourceInfoTable}
     */
    public ResourceInfoTable(Context context) {
        super(context);
    }

    @Override
    public int getColumnCount() {
        // Matches the four columns declared for resource_info in DatabaseHelper.onCreate and the
        // four parameters bound below.
        return 4;
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ContentValues values) {
        {
            // A null entry is replaced with "" because bindString needs a value; a row without an
            // etag stores an empty string.
            String data = values.getAsString("etag");
            if (data == null) {
                data = "";
            }
            stmt.bindString(1, data);
        }
        {
            String data = values.getAsString("last_modified");
            if (data == null) {
                data = "";
            }
            stmt.bindString(2, data);
        }
        {
            String data = values.getAsString("local_path");
            if (data == null) {
                data = "";
            }
            stmt.bindString(3, data);
        }
        {
            String data = values.getAsString("url");
            if (data == null) {
                data = "";
            }
            stmt.bindString(4, data);
        }
    }

    @Override
    public String getColumns() {
        StringBuilder builder = new StringBuilder();
        // Produces "( etag, last_modified, local_path, url) " with a trailing space; the order
        // must match the bind indexes.
        builder.append("( ");
        builder.append("etag");
        builder.append(", ");
        builder.append("last_modified");
        builder.append(", ");
        builder.append("local_path");
        builder.append(", ");
        builder.append("url");
        builder.append(") ");
        return builder.toString();
    }

    /**
     * Gets name of table.
     */
    public String getTableName() {
        return "resource_info";
    }

}
