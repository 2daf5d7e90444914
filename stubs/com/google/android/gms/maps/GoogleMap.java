// Stand-in for Google Play services' GoogleMap (not served; a map renderer): no map is drawn, the map
// keeps where its camera points. android-maps-extensions' GoogleMap builds on it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMap {

    private CameraPosition camera;

    protected void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }
}
