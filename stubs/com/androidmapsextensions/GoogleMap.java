// Stand-in for android-maps-extensions' GoogleMap (not served; a map renderer's extension): no map is
// drawn; the map keeps its markers, camera, clustering settings and listeners in memory, and builds a
// marker's info window through the adapter when it is shown.
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap extends com.google.android.gms.maps.GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private ClusteringSettings clustering;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private c infoWindowClickListener;
    private d mapClickListener;
    private View infoWindow;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** All markers added. */
    public List<Marker> a() {
        return new ArrayList<Marker>(markers);
    }

    /** Animates the camera. */
    public void a(CameraUpdate update) {
        moveCamera(update);
    }

    /** Moves the camera. */
    public void b(CameraUpdate update) {
        moveCamera(update);
    }

    public void setClustering(ClusteringSettings clustering) {
        this.clustering = clustering;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Sets the listener for clicks on an info window. */
    public void a(c listener) {
        infoWindowClickListener = listener;
    }

    /** Sets the listener for clicks on the map. */
    public void a(d listener) {
        mapClickListener = listener;
    }

    void showInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.a(marker);
            infoWindow = window != null ? window : infoWindowAdapter.b(marker);
        }
    }

    public interface InfoWindowAdapter {

        /** The whole info window, or null to use b's contents in the default frame. */
        View a(Marker marker);

        /** The contents of the info window. */
        View b(Marker marker);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    /** Listens for clicks on an info window. */
    public interface c {

        void a(Marker marker);
    }

    /** Listens for clicks on the map. */
    public interface d {

        void a(LatLng point);
    }
}
