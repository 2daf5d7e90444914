/*
 * Keeps the app's local SQLite store at schema version 1. When the helper creates a database, it
 * makes the resource_info and page_info tables, and on upgrade it runs the drop statements from
 * SchemaSql and ResourceInfoSchema before recreating them. openPreDatabase opens a second
 * database, at the path from FileUtils, and keeps it in a field. close() releases that handle
 * together with the helper's own connection.
 */
package com.belnodex.platform.db.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnodex.platform.db.schema.ResourceInfoSchema;
import com.belnodex.platform.db.schema.SchemaSql;
import com.belnodex.platform.file2.FileUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private SQLiteDatabase database;
    private static String emptyValue = "";
    private static String logTag = "RCSDatabaseHelper";
    private static String preDatabaseName = "pre_database.sqlite";

    public DatabaseHelper(Context context, String name) {
        // Version 1 is handed to SQLiteOpenHelper; raising it makes existing databases go through
        // onUpgrade.
        super(context, name, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS resource_info (etag TEXT, last_modified TEXT, local_path TEXT, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS page_info (group_id TEXT, parent_group_id TEXT, section_id TEXT,"
                + " parent_section_id TEXT, page_id TEXT, parent_page_id TEXT, content_url TEXT, content_etag TEXT,"
                + " content_last_modified TEXT, resources_etag TEXT, resources_last_modified TEXT, resources_url TEXT)");
    }

    /**
     * Opens the pre database, creating it if necessary.
     * 
     * @return true if database is successfully opened.
     */
    public boolean openPreDatabase() throws SQLException {
        // This database is opened directly rather than through the helper, so it is stored in the
        // field where close() can release it; CREATE_IF_NECESSARY makes the file when it does not
        // exist.
        database = SQLiteDatabase.openDatabase( FileUtils.getPreDatabasePath(context), null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        if (database != null) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void close() {
        // The guard is needed because the field stays null until openPreDatabase has run.
        if (null != database) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop statements run first so that onCreate's IF NOT EXISTS clauses actually rebuild the
        // tables instead of skipping them.
        db.execSQL(SchemaSql.getDropTableSql());
        db.execSQL(ResourceInfoSchema.getDropTableSql());
        onCreate(db);
    }

}
