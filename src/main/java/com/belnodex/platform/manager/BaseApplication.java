/*
 * Abstract Application base that, in onCreate, makes itself the process-wide instance, builds the
 * ManagerRegistry and installs a CrashHandler for uncaught exceptions. It registers two activity
 * lifecycle callback sets: its own and the registry's NavigationManager. Its own callbacks count
 * started activities to detect a return from the background, when they start SyncService, and they
 * set orientation per device type. It also sets up Universal Image Loader with memory and disc
 * caches, and onTerminate stops JobService. Other classes reach the managers through
 * getInstance().getManagers().getManager(name).
 */
package com.belnodex.platform.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belnodex.platform.conf.SyncService;
import com.belnodex.platform.cor.job.JobService;
import com.belnodex.platform.crash.CrashHandler;
import com.belnodex.platform.credentials.CredentialStore;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.util.AndroidStateUtils;
import com.belnodex.platform.util.DeviceUtils;

import java.io.File;

public abstract class BaseApplication extends Application {

    public static final String className = BaseApplication.class.getName();
    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static BaseApplication instance;
    /**
     * Starts false, so the first activity start at launch does not trigger a background sync; only
     * a return after the count reached zero does.
     */
    private boolean inBackground;
    /**
     * Number of activities started but not yet stopped.
     */
    private int startedActivities;
    private ManagerRegistry managers;
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            AppLog.logDebug("TAG_GENERIC", "ACTIVITY STOPPED " + activity.toString());
            // Trace: A started (1), B started (2), A stopped (1), B stopped (0), so only the stop
            // of the last visible activity marks the app as in the background. Moving between
            // activities keeps the count above zero because the new one starts before the old one
            // stops.
            startedActivities--;
            if (startedActivities == 0) {
                inBackground = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AppLog.logDebug("TAG_GENERIC", "ACTIVITY STARTED " + activity.toString());
            // On the first start after the background, the flag is cleared before the service
            // check, so later starts do not send the request again.
            if (inBackground) {
                inBackground = false;
                // SyncService is started with the background-update action only when it is not
                // already running.
                if (!AndroidStateUtils.isServiceRunning(getApplicationContext(), SyncService.class)) {
                    Intent service = new Intent(getApplicationContext(), SyncService.class);
                    service.putExtra("actionToSync", "syncForUpdatesFromBackground");
                    startService(service);
                }
            }
            // Incremented after the background check, so that check sees the count as it was
            // before this start.
            startedActivities++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            AppLog.logDebug("TAG_GENERIC", "ACTIVITY SAVE INSTANCE STATE " + activity.toString());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppLog.logDebug("TAG_GENERIC", "ACTIVITY RESUMED " + activity.toString());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AppLog.logDebug("TAG_GENERIC", "ACTIVITY PAUSED " + activity.toString());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppLog.logDebug("TAG_GENERIC", "ACTIVITY DESTROYED " + activity.toString());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppLog.logDebug("TAG_GENERIC", "ACTIVITY CREATED " + activity.toString());
            // Phones are locked to portrait, tablets follow the user's choice; a device that is
            // neither keeps the activity's own setting.
            if (DeviceUtils.isPhone(getApplicationContext())) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (DeviceUtils.isTablet(getApplicationContext())) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    };

    public static BaseApplication getInstance() {
        return instance;
    }

    public ManagerRegistry getManagers() {
        return this.managers;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first after super, so getInstance returns this object for all code that runs from
        // here on.
        instance = this;

        // Each manager is built once, here, with the application context, not an activity context.
        managers = new ManagerRegistry(getApplicationContext());

        // Replaces the default handler for all threads that have no handler of their own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // The cast and registration need the registry's navigation entry to be a NavigationManager
        // that also implements ActivityLifecycleCallbacks.
        NavigationManager navigationManager = (NavigationManager) managers.getManager("belnoDexPlatformNavigationManager");
        registerActivityLifecycleCallbacks(navigationManager);

        // Every display caches images in memory and on disc unless a call gives its own options.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();

        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // Universal Image Loader logging is turned off both before and after init.
        L.disableLogging();
        // Keeps one decoded size per image in memory, an unlimited disc cache in the app's cache
        // directory, three loader threads and a frequency-based memory cache limited to 5 * 1000 *
        // 1000 = 5,000,000 bytes.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir))
                .threadPoolSize(3)
                .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1000 * 1000)).build());

        L.disableLogging();
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on a device this stop
     * does not run when the process dies.
     */
    @Override
    public void onTerminate() {
        // Explicit service shutdown since is started explicitly when the App is configured
        stopService(new Intent(this, JobService.class));
        super.onTerminate();
    }

    /**
     * Builds all twelve managers at once and hands them out by fixed string name; each name always
     * maps to the same instance.
     */
    public static class ManagerRegistry {

        private AnalyticsManager analyticsManager;
        private ConfigurationManager configurationManager;
        private GeofenceManager geofenceManager;
        private LocationTracker locationManager;
        private LogWrapper logManager;
        private ShopDataFetcher mapManager;
        private NavigationManager navigationManager;
        private CacheHolder networkManager;
        private ConfigUpdateNotifier updaterManager;
        private BeaconManager beaconManager;
        private CredentialStore storeCredentialsManager;
        private LoginController userManager;

        protected ManagerRegistry(Context context) {
            this.analyticsManager = new AnalyticsManager(context);
            this.configurationManager = new ConfigurationManager(context);
            this.geofenceManager = new GeofenceManager(context);
            this.locationManager = new LocationTracker(context);
            this.logManager = new LogWrapper(context);
            this.mapManager = new ShopDataFetcher(context);
            this.navigationManager = new NavigationManager(context);
            this.networkManager = new CacheHolder(context);
            this.updaterManager = new ConfigUpdateNotifier(context);
            this.beaconManager = new BeaconManager(context);
            this.storeCredentialsManager = new CredentialStore(context);
            this.userManager = new LoginController(context);
        }

        /**
         * Matches the exact, case-sensitive name; null or an unknown name returns null. The
         * returned Object must be cast to the field's class, which does not always follow the
         * name: the MapManager name yields a ShopDataFetcher, NetworkManager a CacheHolder,
         * UpdaterManager a ConfigUpdateNotifier, LocationManager a LocationTracker, LogManager a
         * LogWrapper and UserManager a LoginController.
         */
        public Object getManager(String name) {
            Object manager = null;
            if ("belnoDexPlatformAnalyticsManager".equals(name)) {
                manager = this.analyticsManager;
            } else if ("belnoDexPlatformConfigurationManager".equals(name)) {
                manager = this.configurationManager;
            } else if ("belnoDexPlatformGeofenceManager".equals(name)) {
                manager = this.geofenceManager;
            } else if ("belnoDexPlatformLocationManager".equals(name)) {
                manager = this.locationManager;
            } else if ("belnoDexPlatformLogManager".equals(name)) {
                manager = this.logManager;
            } else if ("belnoDexPlatformMapManager".equals(name)) {
                manager = this.mapManager;
            } else if ("belnoDexPlatformNavigationManager".equals(name)) {
                manager = this.navigationManager;
            } else if ("belnoDexPlatformNetworkManager".equals(name)) {
                manager = this.networkManager;
            } else if ("belnoDexPlatformUpdaterManager".equals(name)) {
                manager = this.updaterManager;
            } else if ("belnoDexPlatformBeaconManager".equals(name)) {
                manager = this.beaconManager;
            } else if ("belnoDexPlatformStoreCredentialsManager".equals(name)) {
                manager = this.storeCredentialsManager;
            } else if ("belnoDexPlatformUserManager".equals(name)) {
                manager = this.userManager;
            }
            return manager;
        }
    }

}
