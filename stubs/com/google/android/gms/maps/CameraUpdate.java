// Stand-in for Google Play services' maps CameraUpdate (not served): a move of the map camera.
// A move to bounds centres them and keeps the zoom (there is no drawn map to fit them into).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    /** NaN keeps the current zoom. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        float newZoom = Float.isNaN(zoom) ? (current == null ? 0f : current.zoom) : zoom;
        return new CameraPosition.Builder().target(target).zoom(newZoom).build();
    }
}
