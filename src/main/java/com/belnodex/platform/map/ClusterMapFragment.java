/*
 * Shows the shop map with clustered markers. It reads a ShopDataFetcher service from the hosting
 * activity, which must be a BaseActivity, and uses it once the map is ready. When the view is
 * created, clustering, click handling and the start camera are set up from the MapOptions held by
 * the application's manager. That setup only runs if the map already exists at that point.
 */
package com.belnodex.platform.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belnodex.platform.activity.BaseActivity;
import com.belnodex.platform.fragment.OnToggleListener;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ShopDataFetcher;
import com.belnodex.platform.util.DeviceUtils;

import java.util.List;

public class ClusterMapFragment extends SupportMapFragment implements OnMapReadyCallback, OnToggleListener {

    /**
     * Set in onActivityCreated; if still null, onMapReady looks it up again.
     */
    private ShopDataFetcher mapManager;
    /**
     * Holds markers whose position and cluster group resetMarkers restores.
     */
    private List<Marker> markers;

    public static ClusterMapFragment newInstance() {
        return new ClusterMapFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast needs the host activity to be a BaseActivity.
        mapManager = (ShopDataFetcher) ((BaseActivity) getActivity()).getService("belnoDexPlatformMapManager");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Moves each held marker back to the LatLng stored as its data and puts it in cluster group 0,
     * then drops the list. A marker whose data is not a LatLng makes the cast throw.
     */
    private void resetMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.setPosition((LatLng) marker.getData());
                marker.setClusterGroup(0);
            }
            markers = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment so onMapReady runs when the map becomes available.
        getMapAsync(this);

        // This local variable hides the field and comes from the application's manager registry,
        // not from the activity.
        ShopDataFetcher mapManager = (ShopDataFetcher) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformMapManager");
        MapOptions mapOptions = mapManager.getShop();

        // If either the options or the map is null here, no clustering, listeners or camera setup
        // happen for this view.
        if (mapOptions != null && getMap() != null) {

            GoogleMap map = getExtendedMap();
            double clusterRadius;
            // Phones get a larger cluster size (150) than other devices (100), so markers merge
            // over a wider area there.
            if (DeviceUtils.isPhone(getActivity())) {
                clusterRadius = 150;
            } else {
                clusterRadius = 100;
            }


            map.setClustering(new ClusteringSettings()
                    .clusterSize(clusterRadius)
                    .clusterOptionsProvider(new ClusterIconProvider(mapOptions.getIcon())));


            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker cluster) {
                    boolean result = false;
                    // Returning true consumes the click; for a single marker, false leaves the
                    // map's default click behaviour in place.
                    if (cluster.isCluster()) {

                        List<Marker> clusterMarkers = cluster.getMarkers();
                        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                        for (Marker marker : clusterMarkers) {
                            boundsBuilder.include(marker.getPosition());
                        }
                        final LatLngBounds bounds = boundsBuilder.build();
                        // Zooms to the box around every marker in the cluster, with 96 pixels of
                        // padding.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 96));
                        result = true;
                    }
                    return result;
                }
            });

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    resetMarkers();
                }
            });

            LatLng startPosition = new LatLng(mapOptions.getLatitude(), mapOptions.getLongitude());

            CameraPosition.Builder builder = new CameraPosition.Builder();
            // The zoom level is taken from the options' anchorX value.
            builder.zoom(mapOptions.getAnchorX());

            builder.target(startPosition);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        super.getMapAsync(callback);
    }

    @Override
    public void onToggle(boolean isVisibleFragment) {

    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        if (this.mapManager != null) {
            // The callback's map argument is ignored; the extended map from this fragment is
            // passed on instead.
            this.mapManager.notifyMarker(this.getExtendedMap());
        } else {
            mapManager = (ShopDataFetcher) ((BaseActivity) getActivity()).getService("belnoDexPlatformMapManager");
            mapManager.notifyMarker(this.getExtendedMap());
        }
    }

}
