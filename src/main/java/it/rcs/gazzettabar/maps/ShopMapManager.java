/*
 * Turns merchant and shop-info JSON into Poi and ShopInfoDto objects, and places shops on a map as
 * markers that can be toggled as favorites. addShopMarkers records each shop in the markers map
 * under a "lat_lon" key and registers an info window adapter and a click listener. The click
 * listener finds the shop again through that key. It then either sends a logged-out user to the
 * login page, saving the shop in preferences, or toggles the shop as a favorite. addGeofence
 * matches a marker by coordinate strings, stores it as a favorite and registers a geofence;
 * addMarker adds a bare marker.
 */
package it.rcs.gazzettabar.maps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.activity.BaseActivity;
import com.belnodex.platform.bluetooth.BeaconInfo;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.GeofenceManager;
import com.belnodex.platform.manager.LoginController;
import com.belnodex.platform.manager.NavigationManager;

import it.rcs.gazzettabar.GazzettaBarApplicationInstance;
import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.dialogs.TextDialog;
import it.rcs.gazzettabar.favorites.FavoritePoi;
import it.rcs.gazzettabar.favorites.FavoriteShop;
import it.rcs.gazzettabar.favorites.FavoritesManager;
import it.rcs.gazzettabar.geofence.GeofenceUtils;
import it.rcs.gazzettabar.model.DigitalEditionDto;
import it.rcs.gazzettabar.model.ServiceDto;
import it.rcs.gazzettabar.model.ShopInfoDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMapManager {

    private static final Integer DEFAULT_LIMIT = 1000;
    /**
     * Shops already placed, keyed by latitude and longitude joined with "_". The map lives as long
     * as this manager, so later addShopMarkers calls skip positions placed earlier.
     */
    private HashMap<String, Poi> markers = new HashMap<>();
    /**
     * Bound to the constructing thread's looper; it dismisses the add-favorite dialog two seconds
     * after it is shown.
     */
    private Handler handler = new Handler();

    /**
     * Expects merchants[].shops[], with each shop holding a nested poi object for its coordinates.
     * Any JSONException ends parsing and returns the shops finished so far. If the third shop
     * lacks zipCode, the list holds the first two, because a Poi is added only after all its
     * fields are read.
     */
    public static ArrayList<Poi> parseMerchants(JSONObject response) {
        ArrayList<Poi> pois = new ArrayList<>();

        try {
            final JSONArray jsonArray = response.getJSONArray("merchants");

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each merchant element is turned into text and parsed again into a JSONObject
                // before its shops array is read.
                final JSONArray shopsList = new JSONObject(jsonArray.get(i).toString()).getJSONArray("shops");

                for (int j = 0; j < shopsList.length(); j++) {
                    final Poi poi = new Poi();

                    JSONObject jsonObject = shopsList.getJSONObject(j);

                    poi.setLatitude(jsonObject.getJSONObject("poi").getDouble("latitude"));
                    poi.setLongitude(jsonObject.getJSONObject("poi").getDouble("longitude"));

                    final JSONObject joShops = new JSONObject(shopsList.get(j).toString());

                    poi.setId(joShops.getInt("id"));
                    // getString turns a JSON null into the text "null"; the info window later
                    // shows such a banner as blank.
                    poi.setBanner(joShops.getString("banner"));
                    poi.setAddress(joShops.getString("address"));
                    poi.setCity(joShops.getString("city"));
                    poi.setProvince(joShops.getString("province"));
                    poi.setRegion(joShops.getString("region"));
                    poi.setZipCode(joShops.getString("zipCode"));
                    poi.setCountry(joShops.getString("country"));

                    pois.add(poi);
                }
            }
        } catch (JSONException ignore) {
        }

        return pois;
    }

    /**
     * Reads shop, digitaleditions[].name and url, and service.status. Any JSONException returns
     * the DTO as filled so far. The beacons, service and editions setters run only after every
     * read succeeds, so a missing service object leaves only the shop id set.
     */
    public static ShopInfoDto parseShopInfo(JSONObject response) {
        final ShopInfoDto shopInfoDto = new ShopInfoDto();
        final ArrayList<DigitalEditionDto> digitalEditions = new ArrayList<>();
        final ArrayList<BeaconInfo> beacons = new ArrayList<>();

        try {
            shopInfoDto.setShopId(response.getString("shop"));

            final JSONArray jsonArray = response.getJSONArray("digitaleditions");

            for (int i = 0; i < jsonArray.length(); i++) {

                final DigitalEditionDto digitalEdition = new DigitalEditionDto();
                final JSONObject joEdition = new JSONObject(jsonArray.get(i).toString());
                digitalEdition.setName(joEdition.getString("name"));
                digitalEdition.setUrl(joEdition.getString("url"));
                digitalEditions.add(digitalEdition);
            }

            final JSONObject joService = response.getJSONObject("service");

            final ServiceDto serviceDto = new ServiceDto();
            serviceDto.setStatus(joService.getString("status"));

            // The beacon list is set empty; nothing from the response is read into it.
            shopInfoDto.setBeacons(beacons);
            shopInfoDto.setService(serviceDto);
            shopInfoDto.setDigitalEditions(digitalEditions);
        } catch (JSONException ignore) {
        }

        return shopInfoDto;
    }

    public void addShopMarkers(List<Poi> shops, GoogleMap map, final Context context) {

        final FavoritesManager favoritesManager = FavoritesManager.getInstance(context);

        // An empty list adds nothing and leaves any previously set info window adapter and click
        // listener in place.
        if (shops.size() != 0) {

            for (Poi shop : shops) {
                // Latitude 45.46 and longitude 9.19 give the key "45.46_9.19". A second shop at
                // the same coordinates is skipped, so only the first one gets a marker.
                if (!markers.containsKey(shop.getLatitude() + "_" + shop.getLongitude())) {

                    markers.put(shop.getLatitude() + "_" + shop.getLongitude(), shop);

                    // The favorite pin is used only for a logged-in user whose favorites contain
                    // this shop's id; logged-out users see plain pins.
                    int resourceIcon = ((LoginController) BaseApplication.getInstance().
                            getManagers().getManager("belnoDexPlatformUserManager")).hasLoginDto()
                            && favoritesManager.findById(shop.getId()) != null ? R.drawable.ic_map_pin_fav : R.drawable.ic_map_pin;

                    // The shop id is attached as marker data. An empty or null banner becomes an
                    // empty title rather than null, so getInfoContents still builds a window for
                    // the marker.
                    map.addMarker(new MarkerOptions().data(shop.
                            getId()).position(new LatLng(shop.
                            getLatitude(), shop.getLongitude())).
                            title(TextUtils.isEmpty(shop.getBanner()) ? "" : shop.getBanner())
                            .snippet(shop.getAddress() + " " + shop.getCity())
                            .icon(BitmapDescriptorFactory.fromResource(resourceIcon)));
                }
            }

            // Returning null from getInfoWindow makes the map use its default frame and ask
            // getInfoContents for the inner view.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    View infoWindow = null;

                    // Text is read from marker.getTitle(); when it is null, getInfoContents returns null.
                    if (marker.getTitle() != null) {
                        infoWindow = ((Activity) context).getLayoutInflater().inflate(R.layout.info_window_layout, null);
                        final ImageView button = (ImageView) infoWindow.findViewById(R.id.image_info_view);
                        final TextView textNameBar = (TextView) infoWindow.findViewById(R.id.text_bar_name);
                        final TextView textAddressBar = (TextView) infoWindow.findViewById(R.id.text_bar_address);

                        // A banner stored as the text "null" shows as blank.
                        textNameBar.setText(TextUtils.isEmpty(marker.getTitle()) || marker.getTitle()
                                .equalsIgnoreCase("null") ? "" : marker.getTitle());
                        textAddressBar.setText(marker.getSnippet());

                        // The icon in the window is chosen by looking up the marker's coordinates
                        // with findByPoi.
                        if (((LoginController) BaseApplication.getInstance()
                                .getManagers().getManager("belnoDexPlatformUserManager")).hasLoginDto() && favoritesManager.findByPoi(marker.getPosition().latitude, marker.getPosition().longitude) != null) {
                            button.setImageResource(R.drawable.ic_action_favorite);
                        } else {
                            button.setImageResource(R.drawable.ic_no_favorite);
                        }

                    }

                    return infoWindow;
                }
            });

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The click handler looks up the Poi by the same "lat_lon" string used when
                    // adding, so the doubles must print identically both times. A marker of no
                    // shop (a cluster, or one from addMarker) finds none and the tap does nothing.
                    Double lon = marker.getPosition().longitude;
                    Double lat = marker.getPosition().latitude;
                    Poi poi = markers.get(lat + "_" + lon);
                    if (poi == null) {
                        return;
                    }

                    // The FavoriteShop is built before the login check but is used only on the
                    // logged-in path.
                    FavoriteShop selectedFavoriteShop = new FavoriteShop();
                    FavoritePoi selectedFavoritePoi = new FavoritePoi();
                    selectedFavoritePoi.setLatitude(lat);
                    selectedFavoritePoi.setLongitude(lon);

                    selectedFavoriteShop.setPoi(selectedFavoritePoi);
                    selectedFavoriteShop.setId(poi.getId());

                    // A logged-out tap opens the login section and records this shop's id and
                    // coordinates in first_start_preferences. The coordinates are saved as
                    // String.valueOf text, the same form addGeofence compares marker positions
                    // against, and commit() writes them synchronously.
                    if (!((LoginController) BaseApplication.getInstance().getManagers()
                            .getManager("belnoDexPlatformUserManager")).hasLoginDto()) {

                        String loginSection = DocumentStore.getInstance().
                                getTranslation("idLoginSection");

                        NavigationManager navigationManager = ((NavigationManager) GazzettaBarApplicationInstance
                                .getInstance().getManagers().getManager("belnoDexPlatformNavigationManager"));

                        navigationManager.navigateToPage(loginSection);

                        SharedPreferences.Editor editor = context.getSharedPreferences("first_start_preferences", Context.MODE_PRIVATE).edit();
                        editor.putInt("FIRST_POI_ID", poi.getId());
                        editor.putString("FIRST_POI_LAT", String.valueOf(poi.getLatitude()));
                        editor.putString("FIRST_POI_LON", String.valueOf(poi.getLongitude()));
                        editor.commit();

                    } else {
                        // For a logged-in user the tap toggles the favorite by shop id. Adding
                        // sets the favorite pin and shows a dialog that the handler dismisses
                        // after 2000 ms; removing restores the plain pin.
                        if (favoritesManager.findById(poi.getId()) == null) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_fav));
                            favoritesManager.addFavorite(selectedFavoriteShop);

                            final DialogFragment dialog = TextDialog.newInstanceWithMargin(context.getString(R.string.add_gazzabar), 200);
                            final BaseActivity activity = (BaseActivity) context;
                            activity.showDialogFragment(dialog);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dismissDialogFragment(dialog);
                                }
                            }, 2000L);

                        } else {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
                            favoritesManager.removeFavorite(poi.getId());
                        }
                        // Showing the window again makes the map call getInfoContents anew, so the
                        // icon in the window reflects the toggle.
                        marker.showInfoWindow();
                    }
                }
            });
        }
    }

    /**
     * Finds the first marker whose coordinates, printed with String.valueOf, equal the given
     * strings: "45.46" matches a marker at 45.46, but "45.460" does not. On a match it saves a
     * favorite, registers a geofence with request id String.valueOf(poiId) and radius 5000, and
     * returns the marker. A null map or no match returns null and changes nothing.
     */
    public Marker addGeofence(Integer poiId, String latitude, String longitude, GoogleMap map, Context context) {

        if (map != null) {
            List<Marker> markerList = map.getMarkers();

            FavoritesManager favoritesManager = FavoritesManager.getInstance(context);

            GeofenceManager geofenceManager = (GeofenceManager) GazzettaBarApplicationInstance.getInstance()
                    .getManagers().getManager("belnoDexPlatformGeofenceManager");

            PendingIntent geofenceIntent = GeofenceUtils.createGeofencePendingIntent(context);

            for (Marker marker : markerList) {
                if (String.valueOf(marker.getPosition().latitude).equalsIgnoreCase(latitude) && String.valueOf(marker.getPosition().longitude).equalsIgnoreCase(longitude)) {
                    FavoriteShop favoriteShop = new FavoriteShop();
                    FavoritePoi favoritePoi = new FavoritePoi();
                    favoritePoi.setLatitude(Double.valueOf(latitude));
                    favoritePoi.setLongitude(Double.valueOf(longitude));

                    favoriteShop.setPoi(favoritePoi);
                    favoriteShop.setId(poiId);

                    favoritesManager.addFavorite(favoriteShop);

                    geofenceManager.addGeofence(String.valueOf(poiId), Double.valueOf(latitude), Double.valueOf(longitude),
                            5000.0F, geofenceIntent);

                    return marker;
                }

            }
        }

        return null;
    }

    /**
     * Adds a marker with only a position: it has no title, snippet, data or icon, and it is not
     * entered in the markers map.
     */
    public Marker addMarker(final GoogleMap map, final Poi poi) {

        return map.addMarker(new MarkerOptions().
                position(new LatLng(poi.getLatitude(), poi.getLongitude())));
    }
}
