/*
 * Builds the provider authority, the shared UriMatcher and the content URIs for the page_info and
 * resource_info tables. The authority is read once, when the class loads, so the application
 * instance must already exist. RCSContentProvider switches on the matcher's integer codes: 10 for
 * page_info, 11 for page_info/<row>, 12 for resource_info and 13 for resource_info with one or two
 * more segments.
 */
package com.belnodex.platform.db.providers;

import android.content.UriMatcher;
import android.net.Uri;

import com.belnodex.platform.db.schema.ResourceInfoSchema;
import com.belnodex.platform.db.schema.SchemaSql;

/**
 * <p>
 * The Uri contracts.
 * <p>
 */
public class ProviderContracts {

    /**
     * Resolved once from the package manager. If that lookup fails, getAuthority returns null.
     */
    public static final String authority = RCSContentProvider.getAuthority();

    /**
     * With NO_MATCH, any URI that matches no pattern below yields -1.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    static {
        uriMatcher.addURI(authority, "page_info", 10);
        // The * matches one path segment, such as a row id in page_info/42.
        uriMatcher.addURI(authority, "page_info/*", 11);

        uriMatcher.addURI(authority, "resource_info", 12);
        uriMatcher.addURI(authority, "resource_info/*", 13);
        // Both depths share code 13, so resource_info/a and resource_info/a/b match the same way.
        uriMatcher.addURI(authority, "resource_info/*/*", 13);
    }

    /**
     * Returns the shared instance itself, so any URI added through it affects every caller.
     */
    public static UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    /**
     * Resource Info contract.
     */
    public static class ResourceInfoContract extends SchemaSql.ResourceInfoColumns {

        /**
         * Resources Uri.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + ProviderContracts.authority + "/resource_info");
    }

    /**
     * Page Info contract.
     */
    public static class PageInfoContract extends ResourceInfoSchema.PageInfoColumns {

        /**
         * Page_info Uri.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + ProviderContracts.authority + "/page_info");
    }

}
