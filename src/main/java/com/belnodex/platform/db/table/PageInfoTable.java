/*
 * Maps one page_info row between ContentValues and a prepared SQLiteStatement. getColumns yields
 * the column list rowid, group_id … resources_url, and bindValues fills parameters 1 to 13 in
 * exactly that order. getColumnCount reports the same 13. A key that is absent or null in the
 * ContentValues is bound as an empty string, so no parameter is left as SQL NULL. The three
 * methods must stay in step: adding, removing or reordering a column means editing all of them.
 */
package com.belnodex.platform.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;

/**
 * This class is used for data operation of page info
 */
public class PageInfoTable extends BaseTable {

    /**
     * Create an object of {@link PageInfoTable}
     */
    public PageInfoTable(Context context) {
        // BaseTable creates a DatabaseHelper for the pre-database path, so each table instance
        // owns its own helper.
        super(context);
    }

    @Override
    public int getColumnCount() {
        // Thirteen is rowid, SQLite's built-in row identifier, plus the twelve columns declared
        // for page_info in DatabaseHelper.onCreate.
        return 13;
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ContentValues values) {
        {
            // A missing or null entry becomes "", because bindString needs a value; for example,
            // ContentValues without "rowid" binds "" at index 1.
            String data = values.getAsString("rowid");
            if (data == null) {
                data = "";
            }
            // Statement parameters are 1-based and follow the order of getColumns, so index 1 is
            // rowid and index 2 is group_id.
            stmt.bindString(1, data);
        }
        {
            String data = values.getAsString("group_id");
            if (data == null) {
                data = "";
            }
            stmt.bindString(2, data);
        }
        {
            String data = values.getAsString("parent_group_id");
            if (data == null) {
                data = "";
            }
            stmt.bindString(3, data);
        }
        {
            String data = values.getAsString("section_id");
            if (data == null) {
                data = "";
            }
            stmt.bindString(4, data);
        }
        {
            String data = values.getAsString("parent_section_id");
            if (data == null) {
                data = "";
            }
            stmt.bindString(5, data);
        }
        {
            String data = values.getAsString("page_id");
            if (data == null) {
                data = "";
            }
            stmt.bindString(6, data);
        }
        {
            String data = values.getAsString("parent_page_id");
            if (data == null) {
                data = "";
            }
            stmt.bindString(7, data);
        }
        {
            String data = values.getAsString("content_url");
            if (data == null) {
                data = "";
            }
            stmt.bindString(8, data);
        }
        {
            String data = values.getAsString("content_etag");
            if (data == null) {
                data = "";
            }
            stmt.bindString(9, data);
        }
        {
            String data = values.getAsString("content_last_modified");
            if (data == null) {
                data = "";
            }
            stmt.bindString(10, data);
        }
        {
            String data = values.getAsString("resources_etag");
            if (data == null) {
                data = "";
            }
            stmt.bindString(11, data);
        }
        {
            String data = values.getAsString("resources_last_modified");
            if (data == null) {
                data = "";
            }
            stmt.bindString(12, data);
        }
        {
            String data = values.getAsString("resources_url");
            if (data == null) {
                data = "";
            }
            // Index 13 is the last parameter and must equal getColumnCount.
            stmt.bindString(13, data);
        }
    }

    @Override
    public String getColumns() {
        // Result is "( rowid, group_id, parent_group_id, …, resources_url) ", with a trailing
        // space, so it can be followed directly by more SQL text.
        StringBuilder builder = new StringBuilder();
        builder.append("( ");
        builder.append("rowid");
        builder.append(", ");
        builder.append("group_id");
        builder.append(", ");
        builder.append("parent_group_id");
        builder.append(", ");
        builder.append("section_id");
        builder.append(", ");
        builder.append("parent_section_id");
        builder.append(", ");
        builder.append("page_id");
        builder.append(", ");
        builder.append("parent_page_id");
        builder.append(", ");
        builder.append("content_url");
        builder.append(", ");
        builder.append("content_etag");
        builder.append(", ");
        builder.append("content_last_modified");
        builder.append(", ");
        builder.append("resources_etag");
        builder.append(", ");
        builder.append("resources_last_modified");
        builder.append(", ");
        builder.append("resources_url");
        builder.append(") ");
        return builder.toString();
    }

    /**
     * Gets name of table.
     */
    public String getTableName() {
        // Same name as the table created in DatabaseHelper.onCreate.
        return "page_info";
    }

}
