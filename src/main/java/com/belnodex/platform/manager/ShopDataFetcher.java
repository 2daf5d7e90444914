/*
 * Runs a location search for a bound MapOptions shop and passes the JSON result to a
 * ShopDataListener through a Handler. bind must be called before fetchShopData, because the search
 * reads the shop's title. Null coordinates or radius are sent as null fields. Search failures are
 * only logged, and the listener is not told. centerMap moves a map camera to the given point and
 * zoom.
 */
package com.belnodex.platform.manager;

import android.content.Context;
import android.os.Handler;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.map.MapOptions;
import com.belnodex.platform.net.RequestExecutor;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.RequestSettings;

import org.json.JSONObject;

public class ShopDataFetcher {
    /**
     * PRIVATE FIELDS
     */

    private ShopDataListener listener;
    private Context context;
    private MapOptions shop;

    private final String cachePrefix = "belnoDexGazzettaBarShopData_";

    /**
     * CONSTRUCTOR
     */

    protected ShopDataFetcher(Context context) {
        this.context = context;
    }

    /**
     * PUBLIC METHODS
     */

    public MapOptions getShop(){
        return shop;
    }

    /**
     * Replaces both the shop and the listener; later fetches and notifications use the new ones.
     */
    public void bind(MapOptions shop, ShopDataListener listener){
        this.shop = shop;
        this.listener = listener;
    }

    public void notifyMarker(final GoogleMap map){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMarker(map);
                }
            }
        });
    }

    public void notifyData(final JSONObject data){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onData(data);
                }
            }
        });
    }

    public void fetchShopData(Double latitude,
                              Double longitude,
                              Float radius,
                              RequestSettings requestSettings){

        String fieldTitle = shop.getTitle();
        // Each number becomes its String.valueOf text; for example, 45.5 becomes "45.5", and null
        // stays null.
        String fieldLatitude = (latitude == null) ? null : String.valueOf(latitude);
        String fieldLongitude = (longitude == null) ? null : String.valueOf(longitude);
        String fieldRadius = (radius == null) ? null : String.valueOf(radius);

        // The Handler is bound to the calling thread's Looper.
        ResponseCallback locationCallback = new ResponseCallback(new Handler()){
            @Override
            public void onSearchResult(JSONObject data){
                notifyData(data);
            }

            @Override
            public void onSearchFailure(Throwable exception) {
                // A failure is only logged, so the listener gets no onData call for it.
                AppLog.logException("TAG_MAP", exception);
            }
        };

        RequestExecutor.getInstance().searchLocations(
                fieldTitle,
                fieldLatitude,
                fieldLongitude,
                fieldRadius,
                requestSettings,
                locationCallback);
    }

    public void centerMap(GoogleMap map, Double latitude, Double longitude, float zoom){
        // Both Doubles are unboxed, so they must be non-null.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
    }

    /**
     * INTERFACE
     **/

    public static interface ShopDataListener {
        public void onMarker(GoogleMap map);
        public void onData(JSONObject data);
    }

}
