/*
 * Startup activity that starts the platform configuration and, once that succeeds, asks
 * BeaconManager for the beacon list and checks the launching intent for a shop notification.
 * Location fixes and places results trigger shop searches through ShopDataFetcher, and the parsed
 * shops become markers on whichever map onMarker last delivered. A shop's info, from the
 * notification or from a detected beacon, drives loadPlans, which downloads each edition's plan
 * one after another and then shows the newsstand; showPage opens a plan's reader. The fields
 * shops, map, location, plans and inShop are shared by these callbacks.
 */
package it.rcs.gazzettabar;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.activity.BaseActivity;
import com.belnodex.platform.bluetooth.BeaconInfo;
import com.belnodex.platform.bluetooth.BeaconList;
import com.belnodex.platform.conf.ViewOptions;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.manager.BeaconManager;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.manager.GeofenceManager;
import com.belnodex.platform.manager.LocationTracker;
import com.belnodex.platform.manager.NavigationManager;
import com.belnodex.platform.manager.ShopDataFetcher;
import com.belnodex.platform.map.ClusterMapFragment;
import com.belnodex.platform.map.MapOptions;
import com.belnodex.platform.model.dto.UserLoginDto;
import com.belnodex.platform.net.RequestExecutor;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;
import com.belnodex.platform.util.XmlModelParser;

import it.rcs.gazzettabar.favorites.FavoritePoi;
import it.rcs.gazzettabar.favorites.FavoriteShopStatusReceiver;
import it.rcs.gazzettabar.favorites.FavoritesManager;
import it.rcs.gazzettabar.fragment.EdicolaFragment;
import it.rcs.gazzettabar.fragment.PlanPagesFragment;
import it.rcs.gazzettabar.geofence.GeofenceUtils;
import it.rcs.gazzettabar.maps.Poi;
import it.rcs.gazzettabar.maps.ShopMapManager;
import it.rcs.gazzettabar.model.DigitalEditionDto;
import it.rcs.gazzettabar.model.ImageEdicola;
import it.rcs.gazzettabar.model.PlacesApiTextSearchResultResponse;
import it.rcs.gazzettabar.model.PlanDto;
import it.rcs.gazzettabar.model.PlanThumbnailDto;
import it.rcs.gazzettabar.network.RequestDispatcher;
import it.rcs.gazzettabar.network.ResponseCallback;
import it.rcs.gazzettabar.util.BeaconParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Launcher: configures the platform, which syncs and shows the sections, and hosts the app's own
 * screens: the shop map (from the options menu), the newsstand of a shop (opened by the geofence
 * notification of a favourite shop, or when a shop's beacon comes in range) and the edition
 * reader (a newsstand cover, while a shop's beacon is in range).
 */
public class GazzettaBarActivity extends BaseActivity implements ResultListener,
        ShopDataFetcher.ShopDataListener, LocationTracker.LocationTrackerListener,
        BeaconManager.BeaconListener, ConfigurationManager.ConfigurationListener,
        NavigationManager.LoginListener {

    /**
     * Tag used for every log line of this activity.
     */
    private static final String TAG = "TAG_FRONT_END";
    /** Distance in meters around the location within which shops are searched. */
    private static final float SEARCH_RADIUS = 5000f;
    /**
     * Zoom level passed to centerMap each time a map is centred on a search point or on the last
     * fix.
     */
    private static final float MAP_ZOOM = 13f;

    /**
     * Replaced with a fresh instance in onMarker for each new map; onData and onLogin use
     * whichever instance is current.
     */
    private ShopMapManager shopMapManager = new ShopMapManager();
    /**
     * Null until onMarker delivers a map; searchShops and onData skip their map work while it is
     * null.
     */
    private GoogleMap map;
    /**
     * The latest shops parsed in onData, kept so that a map created later still gets their markers
     * in onMarker.
     */
    private List<Poi> shops = new ArrayList<>();
    /**
     * Last fix from onLocation, used to centre a map that appears later; null until the first fix.
     */
    private Location location;
    /**
     * Beacons parsed from the beacon list, kept so that scanning can restart with them when
     * Bluetooth comes back on.
     */
    private List<BeaconInfo> beacons = new ArrayList<>();
    /** True while a beacon of a shop is in range: only then an edition can be read. */
    private boolean inShop;
    /**
     * The plans behind the newsstand covers, in the same order, so the position passed to showPage
     * indexes the matching plan.
     */
    private List<PlanDto> plans = new ArrayList<>();

    /** A shop made a favourite on the map gets its geofence, like the one restored after login. */
    private final FavoriteShopStatusReceiver favoriteReceiver = new FavoriteShopStatusReceiver() {
        @Override
        public void onFavoriteAdded(Integer favoriteShopId) {
            // The stored POI of the new favourite supplies the geofence centre, and the shop id,
            // as text, becomes the geofence id.
            FavoritePoi poi = FavoritesManager.getInstance(GazzettaBarActivity.this).findById(favoriteShopId).getPoi();
            ((GeofenceManager) getService("belnoDexPlatformGeofenceManager")).addGeofence(String.valueOf(favoriteShopId),
                    poi.getLatitude(), poi.getLongitude(), 5000.0F, GeofenceUtils.createGeofencePendingIntent(GazzettaBarActivity.this));
        }

        @Override
        public void onFavoriteRemoved(Integer favoriteShopId) {
            // GeofenceManager offers no removal: the shop's geofence stays registered.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the base setup, configuration starts with this activity as listener, the shop
        // fetcher is bound with the search URL as the options' title and the map pin as icon, and
        // the location and beacon listeners are set; onConfigurationSuccess carries the startup
        // on.
        super.onCreate(savedInstanceState);

        ((ConfigurationManager) getService("belnoDexPlatformConfigurationManager")).configure(
                new ViewOptions.Builder().configUrl(getString(R.string.config_url))
                        .required(true).reusable(true).cancelable(true).build(), this);

        ((ShopDataFetcher) getService("belnoDexPlatformMapManager")).bind(new MapOptions.MapOptionsBuilder()
                .withTitle(getString(R.string.shop_search_url))
                .withIcon(getResources().getDrawable(R.drawable.ic_map_pin))
                .build(), this);
        ((LocationTracker) getService("belnoDexPlatformLocationManager")).setListener(this);

        ((BeaconManager) getService("belnoDexPlatformBeaconManager")).setListener(this);
        // Registered here and unregistered in onDestroy, which ties the receiver's lifetime to the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(favoriteReceiver, favoriteReceiver.getIntentFilter());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so favourite broadcasts stop before the activity is
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(favoriteReceiver);
        super.onDestroy();
    }

    /**
     * The geofence notification of a favourite shop names the shop: its newsstand is opened.
     */
    private void openNewspaper(Intent intent) {
        // Extras are null for a plain launch, which leaves nothing to do.
        Bundle extras = intent.getExtras();
        // Only an intent whose action-name extra equals the open-newspaper value is handled;
        // calling equals on the literal keeps a missing extra (null) from throwing.
        if (extras != null && "belnoDexPlatformNotificationActionOpenNewspaperIntentExtra"
                .equals(extras.getString("belnoDexPlatformNotificationActionNameIntentExtra"))) {
            // The loading dialog stays up until showNewsstand dismisses it or an error path calls
            // hideProgress.
            showDialog();
            // The newspaper id from the notification is formatted into the shop info URL resource.
            String url = getString(R.string.shop_info_url, extras.getString("belnoDexPlatformNotificationNewspaperIdIntentExtra"));
            RequestDispatcher.getInstance().execute(url, GeofenceUtils.createRequestConfig(), new ResponseCallback(new Handler()) {
                @Override
                public void onJsonResponse(JSONObject jsonObject) {
                    // Starts the sequential plan download with an empty accumulator list.
                    loadPlans(ShopMapManager.parseShopInfo(jsonObject).getDigitalEditions(), new ArrayList<PlanDto>());
                }

                @Override
                public void onErrorCode(int code) {
                    AppLog.logDebug(TAG, "Shop info not available, status " + code);
                    // Any failure only ends the wait; no newsstand opens.
                    hideProgress();
                }

                @Override
                public void onError(Throwable ex) {
                    AppLog.logException(TAG, ex);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Fetches the plan of each edition in turn, then lists their covers in the newsstand.
     */
    private void loadPlans(final List<DigitalEditionDto> editions, final List<PlanDto> loaded) {
        // Recursion base: when the accumulator holds as many plans as there are editions, the
        // newsstand is shown, at once and empty when there are no editions. Example: with three
        // editions the calls see 0, 1, 2 and 3 loaded plans, and the last call shows them.
        if (loaded.size() == editions.size()) {
            showNewsstand(loaded);
            return;
        }
        // The next edition is the one at index loaded.size(), so the plans keep the order of the
        // editions.
        final DigitalEditionDto edition = editions.get(loaded.size());
        RequestExecutor.getInstance().fetchFile(edition.getUrl(), new com.belnodex.platform.net.ResponseCallback() {
            @Override
            public void onDownloadSuccess(final RequestOptions options) {
                // Parsing and the recursive call run on the UI thread, and each download starts
                // only after the previous one has succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PlanDto plan = XmlModelParser.parse(PlanDto.class, options.getBody());
                            // The plan's version is set to the edition's name.
                            plan.setVersion(edition.getName());
                            loaded.add(plan);
                            // Recurses with the grown list, either to fetch the next edition or to
                            // finish.
                            loadPlans(editions, loaded);
                        } catch (Exception e) {
                            // A parse failure abandons the remaining editions and only dismisses
                            // the dialog.
                            AppLog.logException(TAG, e);
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public void onDownloadStatus(int status) {
                AppLog.logDebug(TAG, "Plan not available, status " + status);
                // A non-success status stops the chain; the plans already loaded are never shown.
                hideProgress();
            }

            @Override
            public void onDownloadFailure(Throwable e) {
                AppLog.logException(TAG, e);
                hideProgress();
            }
        });
    }

    private void showNewsstand(List<PlanDto> loaded) {
        // Replaces the shared plans, so positions passed to showPage later refer to these plans.
        plans = loaded;
        ArrayList<ImageEdicola> images = new ArrayList<>();
        for (PlanDto plan : plans) {
            PlanThumbnailDto thumbnail = plan.getEdition().getThumbnail();
            ImageEdicola image = new ImageEdicola();
            image.setUrl(thumbnail.getUrl());
            // The thumbnail's size attributes are held as text and are parsed to ints here for the
            // image.
            image.setWidth(Integer.parseInt(thumbnail.getWidth()));
            image.setHeight(Integer.parseInt(thumbnail.getHeight()));
            images.add(image);
        }
        // Ends the loading dialog shown by openNewspaper or by a fragment's onItemSelected before
        // the newsstand is pushed.
        dismissLoadingDialog();
        // Pushed on the back stack, so back leaves the newsstand for the screen below it.
        addFragmentToBackStack(ResourceIds.ViewIds.content_frame, EdicolaFragment.newInstance(images), EdicolaFragment.FRAGMENT_TAG);
    }

    /**
     * Closes the edition reader, back to the newsstand.
     */
    public void closeReader() {
        // showPage pushed the reader on the back stack, so popping it shows the newsstand again.
        popBackStack();
    }

    // Options menu: the shop map

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.gazzettabar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the map item is handled here; every other item goes to the base class.
        if (item.getItemId() == R.id.menu_map) {
            // The map fragment is tagged with its class name; a ready map is received in onMarker.
            addFragmentToBackStack(ResourceIds.ViewIds.content_frame, ClusterMapFragment.newInstance(), ClusterMapFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ResultListener

    @Override
    public void onPlacesLoaded(PlacesApiTextSearchResultResponse place) {
        // A place found by a search becomes the centre of a new shop search, in place of the
        // device location.
        searchShops(place.getLocation().latitude, place.getLocation().longitude);
    }

    /** Opens the reader on the edition at this position of the newsstand. */
    @Override
    public void showPage(int position) {
        // The position indexes plans as set in showNewsstand, whose order matches the covers.
        addFragmentToBackStack(ResourceIds.ViewIds.content_frame, PlanPagesFragment.newInstance(plans.get(position)), PlanPagesFragment.TAG);
    }

    @Override
    public void refresh() {
        // Here refresh only ends the loading dialog.
        dismissLoadingDialog();
    }

    @Override
    public void hideProgress() {
        // Posted, so a loading dialog shown just before is already added when it is dismissed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public boolean isBusy() {
        // Busy exactly while inShop is set, that is from a beacon detection until its loss or
        // until Bluetooth is turned off.
        return inShop;
    }

    // Shop search around the location

    private void searchShops(double latitude, double longitude) {
        ((ShopDataFetcher) getService("belnoDexPlatformMapManager")).fetchShopData(latitude, longitude,
                SEARCH_RADIUS, GeofenceUtils.createRequestConfig());
        // Centring needs a map; without one only the fetch runs, and onMarker centres a later map
        // on the stored location.
        if (map != null) {
            ((ShopDataFetcher) getService("belnoDexPlatformMapManager")).centerMap(map, latitude, longitude, MAP_ZOOM);
        }
    }

    @Override
    public void onLocation(Location location) {
        // Stored before searching, so a map that arrives later can be centred on it.
        this.location = location;
        searchShops(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onProviderDisabled() {
        AppLog.logDebug(TAG, "GPS disabled");
    }

    @Override
    public void onProviderEnabled() {
        AppLog.logDebug(TAG, "GPS enabled");
    }

    @Override
    public void onFailure(int code, PendingIntent intent) {
        AppLog.logDebug(TAG, "Location not available, code " + code);
    }

    /** A new map is ready: it gets the shops found so far. */
    @Override
    public void onMarker(GoogleMap map) {
        // A new ShopMapManager is made for each delivered map, and the shops found so far are
        // drawn on it at once.
        this.map = map;
        shopMapManager = new ShopMapManager();
        shopMapManager.addShopMarkers(shops, map, this);
        // Centring waits for a first fix; until then this map is not centred here.
        if (location != null) {
            ((ShopDataFetcher) getService("belnoDexPlatformMapManager")).centerMap(map, location.getLatitude(), location.getLongitude(), MAP_ZOOM);
        }
    }

    @Override
    public void onData(JSONObject data) {
        // Each data response replaces the whole shop list.
        shops = ShopMapManager.parseMerchants(data);
        // Without a map the shops are only kept, to be drawn by onMarker.
        if (map != null) {
            shopMapManager.addShopMarkers(shops, map, this);
        }
    }

    // Login: the shop a guest tapped on the map becomes a favourite with its geofence

    @Override
    public void onLogin(UserLoginDto login) {
        // Private preferences file that holds the shop a guest chose before logging in.
        SharedPreferences preferences = getSharedPreferences("first_start_preferences", MODE_PRIVATE);
        // Only acts when a first POI id was saved; otherwise login changes nothing here.
        if (preferences.contains("FIRST_POI_ID")) {
            Marker marker = shopMapManager.addGeofence(preferences.getInt("FIRST_POI_ID", 0),
                    preferences.getString("FIRST_POI_LAT", null), preferences.getString("FIRST_POI_LON", null), map, this);
            // A null marker leaves the preferences untouched, so the next login tries again.
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_fav));
                // Clearing every key makes the favourite be added only once.
                preferences.edit().clear().apply();
            }
        }
    }

    @Override
    public void onLogout(UserLoginDto login) {
    }

    // Beacons: a shop's beacon in range opens its newsstand and lets its editions be read

    @Override
    public void onBeaconInfoLoaded(JSONObject beaconInfo) {
        // The parsed beacons replace the previous list and start the scan; they are kept for
        // onBluetoothOn.
        beacons = BeaconParser.parseBeacons(beaconInfo);
        ((BeaconManager) getService("belnoDexPlatformBeaconManager")).startBeaconScanning(beacons);
    }

    @Override
    public void onBeaconDetected(BeaconList beaconList) {
        // Only the first detection while out of a shop acts; later ones are ignored until
        // onBeaconLost or onBluetoothOff clears inShop.
        if (!inShop) {
            // Set before the query, so repeated detections send no further queries.
            inShop = true;
            // the scan's list keeps a null for each window that found nothing before the beacon
            for (BeaconInfo beacon : beaconList.getBeacons()) {
                if (beacon != null) {
                    ((BeaconManager) getService("belnoDexPlatformBeaconManager")).fetchNearbyBeacons(getString(R.string.beacon_query_url),
                            beacon.getUiid(), beacon.getMajor(), beacon.getMinor(), GeofenceUtils.createRequestConfig());
                    // Only the first non-null beacon of the list is queried.
                    break;
                }
            }
        }
    }

    /** The info of the shop the beacon belongs to. */
    @Override
    public void onBeaconDataLoaded(JSONObject beaconData) {
        // The shop info from the beacon query feeds the same sequential plan download as the
        // notification path.
        loadPlans(ShopMapManager.parseShopInfo(beaconData).getDigitalEditions(), new ArrayList<PlanDto>());
    }

    @Override
    public void onBeaconLost() {
        // Leaving range lets the next detection query a shop again.
        inShop = false;
    }

    @Override
    public void onBluetoothOn() {
        ((BeaconManager) getService("belnoDexPlatformBeaconManager")).startBeaconScanning(beacons);
    }

    @Override
    public void onBluetoothOff() {
        // Bluetooth off counts as out of range; onBluetoothOn restarts scanning with the stored
        // beacons.
        inShop = false;
    }

    // Connectivity

    @Override
    public void onBegin() {
        AppLog.logDebug(TAG, "Connection available");
    }

    @Override
    public void onEnd() {
        AppLog.logDebug(TAG, "Connection lost");
    }

    // Configuration result

    @Override
    public void onConfigurationSuccess() {
        AppLog.logDebug(TAG, "Configuration done");
        // A newsstand, from a shop's beacon or its notification, may send a guest to the login
        // section: it opens once the sync has loaded the structure.
        ((BeaconManager) getService("belnoDexPlatformBeaconManager")).fetchBeacon(getString(R.string.beacon_list_url), GeofenceUtils.createRequestConfig());
        // The launching intent is checked only here, after configuration has succeeded.
        openNewspaper(getIntent());
    }

    @Override
    public void onConfigurationError(String message) {
        // On a configuration error only a toast is shown: neither the beacon fetch nor the
        // notification check runs.
        AppLog.showLongToast(this, message);
    }

    @Override
    public void onConfigurationErrorCode(int errorCode) {
        // Same for error codes, with the code put in the text.
        AppLog.showLongToast(this, "Configuration error " + errorCode);
    }
}
