// Stand-in for android-maps-extensions' ClusterOptions (not served): how a cluster marker looks.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

    private float anchorU;
    private float anchorV;
    private BitmapDescriptor icon;

    /** Sets the anchor point of the icon, as fractions of its width and height. */
    public ClusterOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
