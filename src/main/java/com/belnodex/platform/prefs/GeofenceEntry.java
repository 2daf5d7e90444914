/*
 * Immutable, serializable record of one geofence: id, centre, radius, expiration and transition
 * types are all set once by the constructor. This class exposes getters only for latitude and
 * longitude; the other values travel with the object when it is serialized.
 */
package com.belnodex.platform.prefs;

import java.io.Serializable;

/**
 * A registered geofence, saved by GeofencePrefs so that it can be registered again.
 */
public class GeofenceEntry implements Serializable {

    /**
     * Fixed version, so entries saved earlier still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expiration;
    private final int transitionTypes;

    public GeofenceEntry(String id, double latitude, double longitude, float radius, long expiration, int transitionTypes) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiration = expiration;
        this.transitionTypes = transitionTypes;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
