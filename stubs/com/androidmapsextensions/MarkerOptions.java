// Stand-in for android-maps-extensions' MarkerOptions (not served): what a new marker holds.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

    Object data;
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    /** Sets the data the marker carries. */
    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Sets the title. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Sets the snippet, the line under the title. */
    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
