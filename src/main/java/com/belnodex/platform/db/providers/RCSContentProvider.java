/*
 * Serves the page_info and resource_info tables from SQLite through the ContentProvider API. Each
 * method maps the request URI to a table by the codes from ProviderContracts' matcher. onCreate
 * builds the DatabaseHelper that delete, insert, update and query use, and bulkInsert replaces it
 * with a fresh helper each time it runs. Both single and bulk inserts use conflict-ignore, so a
 * row that breaks a constraint is skipped rather than failing. Insert and row-level update notify
 * observers, and query registers its cursor for notifications on the request URI.
 */
package com.belnodex.platform.db.providers;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.db.helper.DatabaseHelper;
import com.belnodex.platform.db.table.BaseTable;
import com.belnodex.platform.db.table.PageInfoTable;
import com.belnodex.platform.db.table.ResourceInfoTable;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.util.SqlPlaceholders;

/**
 * Content provider for the page_info and resource_info tables.
 * Match codes: 10 page_info, 11 page_info row, 12 resource_info.
 */
public class RCSContentProvider extends ContentProvider {

    /**
     * Database helper.
     */
    private DatabaseHelper dbHelper;

    /**
     * Retrieve the provider authority.
     * @return Name
     */
    public static final String getAuthority() {

        // The method is static and is called from ProviderContracts' static initializer, so it
        // uses the application context instead of the provider's own.
        Context context = BaseApplication.getInstance().getApplicationContext();

        String authority = null;

        try {

            // Looks up the manifest entry declared for this provider class, so the contract URIs
            // follow whatever authority is declared there.
            ProviderInfo providerInfo =
                    context.getPackageManager().getProviderInfo(new ComponentName(context, RCSContentProvider.class),
                            PackageManager.GET_META_DATA);

            authority = providerInfo.authority;

        } catch (PackageManager.NameNotFoundException e) {

            // The exception is logged and not rethrown, so the method returns null.
            AppLog.logException("TAG_COR_PROCESSING", e);
        }

        return authority;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db;
        String tableName;

        UriMatcher matcher = ProviderContracts.getUriMatcher();
        // Only the table-level codes 10 and 12 are accepted. A row URI (code 11) or any other URI
        // throws IllegalArgumentException.
        switch (matcher.match(uri)) {
            case 10:
                tableName = "page_info";
                break;

            case 12:
                tableName = "resource_info";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        db = dbHelper.getWritableDatabase();
        // A null selection deletes every row of the table, and the count of deleted rows is
        // returned.
        int deleteCount = db.delete(tableName, selection, selectionArgs);
        db.close();
        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Prefetch bulk execution.
     *
     * @param uri Uri
     * @param values One or more ContentValues
     * @return Number of rows inserted
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        UriMatcher matcher = ProviderContracts.getUriMatcher();

        String table;
        BaseTable baseTable;
        int columnCount;

        // Replaces the helper created in onCreate with a new one on the same database path. Later
        // calls to the other methods use this instance.
        dbHelper = new DatabaseHelper(getContext(), FileUtils.getPreDatabasePath(getContext()));

        switch (matcher.match(uri)) {
            case 10:
                table = "page_info";

                baseTable = new PageInfoTable(getContext());

                columnCount = baseTable.getColumnCount();
                break;
            case 12:

                table = "resource_info";
                baseTable = new ResourceInfoTable(getContext());
                columnCount = baseTable.getColumnCount();
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // IGNORE + INTO. This prevents duplication
        final String INSERT_SQL = "INSERT OR IGNORE INTO " + table + baseTable.getColumns() +
                SqlPlaceholders.buildPlaceholders(columnCount);

        SQLiteStatement stmt;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The statement is compiled once and then reused for every row in the loop.
        stmt = db.compileStatement(INSERT_SQL);

        // All rows run in one transaction. If bindValues or execute throws, endTransaction runs
        // without setTransactionSuccessful, and every row of the batch is rolled back.
        db.beginTransaction();

        try {
            for (int i = 0; i < values.length; i++) {
                // Clearing the bindings stops a value bound for the previous row from carrying
                // into a row that leaves that index unset.
                stmt.clearBindings();

                baseTable.bindValues(stmt, values[i]);

                stmt.execute();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }

        // Returns how many values were submitted, not how many were stored. For example, 5 values
        // of which 2 were ignored as duplicates still returns 5.
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long row = 0;

        UriMatcher matcher = ProviderContracts.getUriMatcher();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (matcher.match(uri)) {

            case 10:
                // CONFLICT_IGNORE keeps a constraint violation from throwing. A returned id of -1
                // means no row was added.
                row = db.insertWithOnConflict("page_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);

                break;

            case 12:
                row = db.insertWithOnConflict("resource_info", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);

                break;

            default:

                break;
        }

        //If record is added successfully
        Uri insertUri = null;
        // Builds <uri>/<rowid>. For example, a row id of 7 on .../resource_info gives
        // .../resource_info/7.
        if (row != -1) {
            insertUri = Uri.withAppendedPath(uri, String.valueOf(row));

        }

        // Observers are notified only when a row id was obtained.
        if (insertUri != null) {
            getContext().getContentResolver().notifyChange(
                    Uri.withAppendedPath(insertUri, String.valueOf(row)), null);
        }

        return insertUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int rowsUpdated;
        UriMatcher matcher = ProviderContracts.getUriMatcher();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (matcher.match(uri)) {
            case 10:

                rowsUpdated = db.update("page_info", values, selection, selectionArgs);
                break;

            case 11:

                // The row id is the last path segment: page_info/42 updates rowid 42. The caller's
                // selection and selectionArgs are not used in this case.
                String rowId = uri.getLastPathSegment();

                rowsUpdated = db.update("page_info",
                        values, "rowid=  ?", new String[]{rowId});

                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(uri, rowId), null);
                break;

            case 12:
                rowsUpdated = db.update("resource_info", values, selection, selectionArgs);
                break;

            default:
                // The message includes the match code, which is -1 for a URI that matches no
                // pattern.
                throw new IllegalArgumentException("Unknown URI: " + uri + " - " + matcher.match(uri));
        }

        return rowsUpdated;
    }

    @Override
    public boolean onCreate() {
        // Every other method except bulkInsert relies on this helper being set here. Returning
        // true reports that the provider loaded.
        dbHelper = new DatabaseHelper(getContext(), FileUtils.getPreDatabasePath(getContext()));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String table;

        UriMatcher matcher = ProviderContracts.getUriMatcher();

        switch (matcher.match(uri)) {
            case 10:

                // The table name comes from the table class, not from a literal as in the other
                // methods.
                table = new PageInfoTable(getContext()).getTableName();
                queryBuilder.setTables(table);

                AppLog.logDebug("TAG_COR_PROCESSING", "PageInfo -  " + table);
                break;

            case 12:

                table = new ResourceInfoTable(getContext()).getTableName();
                queryBuilder.setTables(table);
                AppLog.logDebug("TAG_COR_PROCESSING", "ResourceInfo -  " + table);
                break;

            default:
                break;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder, "");

        // A later notifyChange on this URI tells the cursor's observers that the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
}
