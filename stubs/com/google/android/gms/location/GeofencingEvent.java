// Stand-in for Google Play services' GeofencingEvent (not served): reads the transition that
// GeofencingApi puts on the intent it sends (extras "geofence_transition", an int; "geofence_list",
// an ArrayList of the triggering Geofences; "geofence_error_code", an int, when there was an error).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "geofence_transition";
    static final String EXTRA_GEOFENCES = "geofence_list";
    static final String EXTRA_ERROR_CODE = "geofence_error_code";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.geofences = geofences;
    }

    @SuppressWarnings("unchecked")
    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent throws NullPointerException here; Play services returns null instead.
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                (List<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCES));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
