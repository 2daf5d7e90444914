/*
 * Robolectric tests for the shop map that the launcher's menu opens, driven by simulated GPS fixes
 * sent through the shadow LocationManager. One test checks the shop markers and the GPS
 * provider-off callback. The other checks a favourite saved through the web view's registration
 * callback, its geofence status, and the notification posted when a fix lands inside a geofence.
 * Each test gets a fresh server and a resumed activity in setUp, and tearDown undoes both. After
 * each step the main looper is idled, so the callbacks posted to it run before the assertions.
 */
package it.rcs.gazzettabar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.GeofenceManager;
import com.belnodex.platform.manager.LocationTracker;
import com.belnodex.platform.map.ClusterMapFragment;
import com.belnodex.platform.webview.WebViewController;

import it.rcs.gazzettabar.favorites.FavoritesManager;
import it.rcs.gazzettabar.maps.Poi;
import it.rcs.gazzettabar.maps.ShopMapManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The shop map from the launcher's menu, favourites and their geofence alerts. */
@RunWith(RobolectricTestRunner.class)
public class ShopMapTest {

    /**
     * The server from StandIn.start is started again before each test and stopped in tearDown.
     */
    private StandInServer server;
    private ActivityController<GazzettaBarActivity> controller;
    private GazzettaBarActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // setup() takes the activity through create, start and resume, so its menu and fragments
        // exist before a test clicks anything.
        controller = Robolectric.buildActivity(GazzettaBarActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy before the server is stopped.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Idling first runs any work already posted to the main looper before the fix is sent. Idling
     * afterwards delivers the fix to its listeners. The fix is stamped with the current time.
     */
    private void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the map from the menu, sends a GPS fix and waits for the shops found around it. */
    private GoogleMap mapAround(double latitude, double longitude) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_map);
        fix(latitude, longitude);
        GoogleMap map = ((ClusterMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ClusterMapFragment.class.getName())).getExtendedMap();
        // Polls at most 400 times with a 25 ms sleep, about 10 seconds, since markers can come
        // from work off the main thread. An empty map is still returned, and the caller's
        // assertion then fails.
        for (int i = 0; i < 400 && map.getMarkers().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map;
    }

    @Test
    public void locationFixGivesShopMarkers() throws Exception {
        GoogleMap map = mapAround(45.4641, 9.1919);

        // the shops within the search radius of the Duomo, not the one in Rome
        TreeSet<Object> ids = new TreeSet<>();
        // The TreeSet sorts the marker data and merges duplicates, so the string comparison does
        // not depend on the order of the markers.
        for (Marker marker : map.getMarkers()) {
            ids.add(marker.getData());
        }
        assertEquals("[101, 102, 103]", ids.toString());

        // a tap on a marker of no shop does nothing
        Poi elsewhere = new Poi();
        elsewhere.setLatitude(45.0);
        elsewhere.setLongitude(9.0);
        // The listener is read by reflection from the map's infoWindowClickListener field, so the
        // test can call it directly.
        GoogleMap.OnInfoWindowClickListener infoWindowClick = ReflectionHelpers.getField(map, "infoWindowClickListener");
        // This Poi has coordinates but no id set. The step passes as long as no exception is
        // thrown.
        infoWindowClick.onInfoWindowClick(new ShopMapManager().addMarker(map, elsewhere));

        // GPS switched off is told as off
        final List<String> gps = new ArrayList<>();
        ((LocationTracker) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformLocationManager"))
                .setListener(new LocationTracker.LocationTrackerListener() {
                    public void onLocation(Location location) {
                    }
                    public void onProviderDisabled() {
                        gps.add("off");
                    }
                    public void onProviderEnabled() {
                        gps.add("on");
                    }
                    public void onFailure(int code, PendingIntent intent) {
                    }
                });
        // Turning the GPS provider off must give exactly one "off" callback and no "on".
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[off]", gps.toString());
    }

    @Test
    public void favouriteRegistersGeofenceAndEntryPostsNotification() throws Exception {
        GoogleMap map = mapAround(45.4641, 9.1919);
        // Collects the status codes the geofence manager reports. Registering the favourite should
        // yield exactly one status, 0.
        final List<Integer> statuses = new ArrayList<>();
        ((GeofenceManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformGeofenceManager"))
                .setListener(new GeofenceManager.GeofenceListener() {
                    public void onStatus(int status) {
                        statuses.add(status);
                    }
                    public void onReady() {
                    }
                    public void onFailure(int cause, PendingIntent intent) {
                    }
                });
        // a guest tapped Caffe Brera on the map, and registers on the login section's page
        activity.getSharedPreferences("first_start_preferences", Context.MODE_PRIVATE).edit()
                .putInt("FIRST_POI_ID", 103).putString("FIRST_POI_LAT", "45.472").putString("FIRST_POI_LON", "9.1876").commit();
        // Calls the page's registration-done hook directly with a JSON payload, as the web page
        // would.
        new WebViewController(activity, new WebView(activity), null, false)
                .JSgetRegistrationDoneResult("{\"done\":\"registration/done\",\"email\":\"mario.rossi@example.com\",\"token\":\"t1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FavoritesManager.getInstance(activity).findById(103));
        // This second idle lets the geofence registration report its status after the favourite
        // has been stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0]", statuses.toString());

        // the app goes to the background, and the user walks into the favourite's geofence
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "Home");
        // With a home launcher as the only running task's top activity, the app counts as being in
        // the background.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        // This point is about 0.0005° from the stored 45.472, 9.1876 of shop 103, which puts it
        // inside that favourite's geofence.
        fix(45.4725, 9.1880);
        // Moves the looper clock on 2 seconds, so delayed work posted by the geofence handling
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Notification id 1 is read again later, so the second alert replaces the first under the
        // same id.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GazzettaBarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("103", open.getStringExtra("belnoDexPlatformNotificationNewspaperIdIntentExtra"));

        // logged in, the user taps Bar Duomo's info window: its geofence, registered last, is entered last
        GoogleMap.OnInfoWindowClickListener infoWindowClick = ReflectionHelpers.getField(map, "infoWindowClickListener");
        for (Marker marker : map.getMarkers()) {
            // The marker data is an Object, so it is compared by equals against a boxed 101.
            if (Integer.valueOf(101).equals(marker.getData())) {
                infoWindowClick.onInfoWindowClick(marker);
            }
        }
        // Moving 0.0001° from the last fix keeps the point inside both geofences. The notification
        // must then name 101, the geofence registered last.
        fix(45.4726, 9.1881);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("101", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("belnoDexPlatformNotificationNewspaperIdIntentExtra"));
    }
}
