package com.belnodex.platform.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.belnodex.platform.db.helper.DatabaseHelper;
import com.belnodex.platform.file2.FileUtils;

/**
 * The starting POINT for all the tables.
 * 
 * Every table should extend the BaseTable in order to receive database
 * functionality.
 */
public abstract class BaseTable {

    protected DatabaseHelper dbHelper;

    protected Context context;

    /**
     * Create an object of {@link BaseTable}
     */
    public BaseTable(Context context) {
        this.context = context;
        // Each table builds its own helper on the same pre-database path, so several helpers can
        // refer to one file.
        dbHelper = new DatabaseHelper(context, FileUtils.getPreDatabasePath(context));
    }

    /**
     * Gets the number of columns of the table.
     */
    public abstract int getColumnCount();

    /**
     * Bind values of one row of data to the SQLiteStatement
     * 
     * @param stmt The prepared SQLiteStatement
     * @param values One row of data
     */
    public abstract void bindValues(SQLiteStatement stmt, ContentValues values);

    /**
     * Gets columns of table.
     */
    public abstract String getColumns();

}
