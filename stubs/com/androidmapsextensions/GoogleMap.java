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
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private View infoWindow;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** All markers added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Animates the camera. */
    public void animateCamera(CameraUpdate update) {
        // This moves the camera at once with no animation, unlike the library, which animates.
        moveCamera(update);
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        super.moveCamera(update);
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
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Sets the listener for clicks on the map. */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void showInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            // The view is built but never drawn, unlike the library, which shows it above the
            // marker.
            View window = infoWindowAdapter.getInfoWindow(marker);
            infoWindow = window != null ? window : infoWindowAdapter.getInfoContents(marker);
        }
    }

    public interface InfoWindowAdapter {

        /** The whole info window, or null to use getInfoContents in the default frame. */
        View getInfoWindow(Marker marker);

        /** The contents of the info window. */
        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    /** Listens for clicks on an info window. */
    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    /** Listens for clicks on the map. */
    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }
}
