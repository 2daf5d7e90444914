package com.belnodex.platform.db.schema;

/**
 * <p>
 * Resource Info schema.
 * <p>
 */
public class SchemaSql {

    /**
     * IF EXISTS avoids an error when resource_info is not present.
     */
    public static String getDropTableSql() {
        return "DROP TABLE IF EXISTS resource_info";
    }

    /**
     * Base of the resource_info contract.
     */
    public static class ResourceInfoColumns {
    }
}
