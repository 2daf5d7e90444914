// Stand-in for Google Play services' GeofenceStatusCodes (not served): result codes of geofencing requests.
package com.google.android.gms.location;

public final class GeofenceStatusCodes {

    public static final int SUCCESS = 0;
    /** Location is off, so no geofence can be watched. */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    /** More than 100 geofences would be registered. */
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
