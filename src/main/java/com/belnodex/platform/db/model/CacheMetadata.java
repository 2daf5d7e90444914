package com.belnodex.platform.db.model;

/**
 * <p>
 * HTTP cache validators of a stored resource: its ETag and Last-Modified values.
 * <p>
 */
public class CacheMetadata {

    /**
     * Both values are kept as strings and are null until set.
     */
    private String etag;
    private String lastModified;

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
