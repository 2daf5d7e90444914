package com.belnodex.platform.db.schema;

/**
 * <p>
 * Page Info schema.
 * <p>
 */
public class ResourceInfoSchema {

    public static String getDropTableSql() {
        // IF EXISTS lets the drop run on a database that never had the table.
        return "DROP TABLE IF EXISTS page_info";
    }

    /**
     * Base of the page_info contract.
     */
    public static class PageInfoColumns {
    }
}
