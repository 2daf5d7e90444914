package com.belnodex.platform.db.model;

/**
 * <p>
 * Class that represents an entry in the cache table.
 * <p>
 */
public class CacheRecord extends CacheMetadata {
}
