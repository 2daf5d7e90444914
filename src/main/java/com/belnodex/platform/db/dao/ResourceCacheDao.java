/*
 * Reads, overwrites and adds the etag and last-modified values stored for a url in resource_info.
 * Each method resolves the app's ContentResolver and goes through the resource_info content URI,
 * so every call is served by the content provider and never opens the database directly. findByUrl
 * returns null when no row matches, and updateEntry returns the number of rows changed. A caller
 * can therefore insert only when the update reports 0.
 */
package com.belnodex.platform.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.db.model.CacheRecord;
import com.belnodex.platform.db.providers.ProviderContracts;

/**
 * <p>
 * CRUD for the cache meta data in SQLLite.
 * <p>
 */
public final class ResourceCacheDao {

	/**
	 * Returns a record built from the first matching row only. Other rows with the same url are
	 * ignored, and the result is null when the cursor is empty.
	 */
	public static CacheRecord findByUrl(String url)  {
        CacheRecord result = null;
        ContentResolver resolver = BaseApplication.getInstance().getApplicationContext().getContentResolver();
        String where =  "url = ? ";
        String[] parms = {url};
        // A null projection asks the provider for every column. Only etag and last_modified are
        // read from it.
        Cursor cursor = resolver.query(ProviderContracts.ResourceInfoContract.CONTENT_URI, null, where, parms, null);
        if (cursor.moveToFirst()) {
            String etag = cursor.getString(cursor.getColumnIndex("etag"));
            String lastModified = cursor.getString(cursor.getColumnIndex("last_modified"));
            result = new CacheRecord();
            result.setEtag(etag);
            result.setLastModified(lastModified);
        }
        cursor.close();
		return result;
	}

	/**
	 * The url is used only in the where clause and is not placed in values, so the key column is
	 * left unchanged. Only etag and last_modified are overwritten.
	 */
	public static int updateEntry(String url, String etag, String lastModified) {
        ContentValues values = new ContentValues();
        values.put("etag", etag);
        values.put("last_modified", lastModified);
        String whereClause =  "url = ? ";
        String[] whereArgs = {url};
        ContentResolver resolver =  BaseApplication.getInstance().getApplicationContext().getContentResolver();
        return resolver.update(ProviderContracts.ResourceInfoContract.CONTENT_URI, values, whereClause, whereArgs);
    }

	/**
	 * Nothing is returned. The provider inserts with CONFLICT_IGNORE, so a row that breaks a table
	 * constraint is dropped without an error reaching the caller.
	 */
	public static void insertEntry(String url, String etag, String lastModified) {
        ContentValues values = new ContentValues();
        values.put("etag", etag);
        values.put("last_modified", lastModified);
        values.put("url", url);
        ContentResolver resolver =  BaseApplication.getInstance().getApplicationContext().getContentResolver();
        resolver.insert(ProviderContracts.ResourceInfoContract.CONTENT_URI, values);
	}
}
