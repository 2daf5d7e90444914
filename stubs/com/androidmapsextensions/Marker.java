// Stand-in for android-maps-extensions' Marker (not served): a marker kept by its map. The map groups
// no markers, so each is a single marker, never a cluster.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Marker {

    private final GoogleMap map;
    private final Object data;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private int clusterGroup;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        data = options.data;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    /** The data the marker carries. */
    public Object getData() {
        return data;
    }

    /** Moves the marker. */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** The markers a cluster groups; a single marker stands for itself. */
    public List<Marker> getMarkers() {
        return Collections.singletonList(this);
    }

    /** The position. */
    public LatLng getPosition() {
        return position;
    }

    /** The snippet. */
    public String getSnippet() {
        return snippet;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }

    /** Whether the marker is a cluster. */
    public boolean isCluster() {
        return false;
    }

    /** Shows the marker's info window. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setClusterGroup(int clusterGroup) {
        // The group is only stored; since no marker is ever grouped, it has no effect.
        this.clusterGroup = clusterGroup;
    }
}
