// Stand-in for android-maps-extensions' SupportMapFragment (not served; a map renderer): a support
// Fragment whose view is a plain map-coloured area; its map draws nothing and keeps what it is given.
package com.androidmapsextensions;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnMapReadyCallback;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(229, 227, 223));
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** The map. */
    public GoogleMap getExtendedMap() {
        return map;
    }

    /** The map, as the maps API's type. */
    public com.google.android.gms.maps.GoogleMap getMap() {
        // This is never null, unlike the library, which may return null before the map is ready.
        return map;
    }
}
