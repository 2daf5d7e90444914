/*
 * Runs the app's startup configuration and reports its outcome to one ConfigurationListener.
 * configure validates the ViewOptions, registers configurationCallback for local status
 * broadcasts, stores the config URL, creates folders, loads the offline UI and starts SyncService
 * and JobService. The callback unregisters itself on success or failure and relays the result
 * through Handler posts. After success with a disabled configuration, and whenever
 * onConfigurationResult is called, handleConfigurationResult picks a follow-up step by
 * connectivity. It also offers helpers for cache and app folders, translations and a dialog class.
 */
package com.belnodex.platform.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.broadcast.ConfigurationStatusReceiver;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.conf.SyncService;
import com.belnodex.platform.conf.ViewOptions;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.cor.job.JobService;
import com.belnodex.platform.exception.ValidationException;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.storage.CrashLogStorage;
import com.belnodex.platform.ui.theme.UiStyleManager;
import com.belnodex.platform.util.AndroidStateUtils;

import java.io.File;

public class ConfigurationManager {

    private Context context;
    private PlatformBroadcaster broadcaster;

    /**
     * Receives configuration status only between configure and the first success or failure;
     * onAppUiAvailable does not unregister it, so further statuses can still arrive after that.
     */
    private ConfigurationStatusReceiver configurationCallback = new ConfigurationStatusReceiver() {

        @Override
        public void onConfigurationFailed(String message) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(configurationCallback);
            AppLog.logDebug("TAG_CONFIGURATION", "CONFIGURATION COMPLETE WITH FAIL: " + message);
            notifyFailure(message);
        }

        @Override
        public void onConfigurationFailedWithCode(int errorCode) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(configurationCallback);
            AppLog.logDebug("TAG_CONFIGURATION", "CONFIGURATION COMPLETE WITH FAIL: " + errorCode);
            notifyFailureCode(errorCode);
        }

        @Override
        public void onAppUiAvailable() {
        }

        @Override
        public void onConfigurationComplete() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(configurationCallback);
            AppLog.logDebug("TAG_CONFIGURATION", "CONFIGURATION COMPLETE WITH SUCCESS");
            AppLog.logDebug("TAG_CONFIGURATION", "jaaack prima");
            notifySuccess();
            // configuration is non-null here because the receiver is registered only after
            // configure's null check; a disabled configuration runs the follow-up with section 0
            // and error code -1.
            if (!configuration.isEnabled()) {
                handleConfigurationResult(0, -1);
            }
        }
    };
    private ViewOptions configuration;
    private Class<? extends DialogFragment> dialogClass;
    /**
     * Set on every configure call, even one that then fails validation, and read only when a
     * posted notification runs.
     */
    private ConfigurationListener listener;

    /**
     * Creates the ConfigurationManager
     *
     * @param context The Context instance
     */
    protected ConfigurationManager(Context context) {
        this.context = context;
        this.broadcaster = new PlatformBroadcaster(context);
    }

    /**
     * Listener notified with the configuration result
     */
    public interface ConfigurationListener {
        public void onConfigurationSuccess();

        public void onConfigurationError(String message);

        public void onConfigurationErrorCode(int errorCode);
    }

    public File getCacheDirectory() {
        // A new CrashLogStorage is built for each call; nothing is cached in this manager.
        return new CrashLogStorage(context).getCacheDirectory();
    }

    public boolean isCacheAbsent() {
        return !new CrashLogStorage(context).isInInternalStorage();
    }

    /**
     * Mobile data is checked first, then Wi-Fi, then stored structures, and with none of these
     * nothing happens. For example, with both mobile and Wi-Fi connected only the
     * NavigationManager path runs. That path reads the manager from BaseApplication's registry, so
     * the Application must be a BaseApplication subclass that has completed onCreate.
     */
    private void handleConfigurationResult(int sectionId, int errorCode) {
        if (NetUtils.isMobileConnected(context)) {
            ((NavigationManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformNavigationManager")).doDirtyJob(sectionId, false, true);
        } else if (NetUtils.isWifiConnected(context)) {
            broadcaster.sendAddAllSectionsAsLow(sectionId);
        } else if (StructureStore.hasStoredStructures(context)) {
            // Offline with stored structures, the section is loaded from DocumentStore and sent as
            // a section report broadcast.
            ProcessingContext processingContext = new ProcessingContext();
            processingContext.setSection(DocumentStore.getInstance().getSection(sectionId));
            broadcaster.sendSectionCorReport(processingContext);
        }
    }

    /**
     * Exposes the translation parser
     *
     * @param key The label to resolve the translation for
     */
    public String resolveString(String key) {
        return DocumentStore.getInstance().getTranslation(key);
    }

    public ViewOptions getConfiguration() {
        return this.configuration;
    }

    public boolean isConfigured() {
        // True once configure has been given a non-null ViewOptions, even if validation later
        // fails on a missing config URL.
        return configuration != null;
    }

    public void configure(final ViewOptions configuration, final ConfigurationListener listener) {
        // The ternary lets a null configuration be logged instead of throwing before validation.
        AppLog.logDebug("TAG_CONFIGURATION", "Starting App configuration with endpoint: " + (configuration != null ? configuration.getConfigUrl() : null));
        this.listener = listener;
        // Listener and configuration are replaced before validation, so a failed call still
        // overwrites those from an earlier call.
        this.configuration = configuration;

        try {
            // Both a null ViewOptions and a null config URL fail here, before any receiver, folder
            // or service is touched.
            if (this.configuration == null || this.configuration.getConfigUrl() == null) {
                throw new ValidationException("Application not providing any valid configuration");
            }
            // Register receiver to get the configuration status feedback
            LocalBroadcastManager.getInstance(context).registerReceiver(this.configurationCallback, new IntentFilter("belnoDexPlatformConfigurationStatusIntentAction"));
            // Set the provided config URL
            ConfigTypes.Labels.url = this.configuration.getConfigUrl();
            // Create application folder
            new CrashLogStorage(context).createDirectories();
            // Load default UI
            UiStyleManager.getInstance().loadOfflineUi();
            // Instantiate Application Service
            if (!AndroidStateUtils.isServiceRunning(context, SyncService.class)) {
                // SyncService gets the full-sync action only when not already running; JobService
                // below is started on every successful call, which delivers another start request
                // to a running instance.
                Intent syncServiceIntent = new Intent(context, SyncService.class);
                syncServiceIntent.putExtra("actionToSync", "syncAllData");
                context.startService(syncServiceIntent);
            }
            // Starting JobService explicitly, from the Context given to this manager
            context.startService(new Intent(context, JobService.class));
        } catch (ValidationException e) {
            AppLog.logDebug("TAG_CONFIGURATION", "CONFIGURATION ERROR " + e.getMessage());
            AppLog.logException("TAG_CONFIGURATION", e);
            // Undoes the registration if the config URL check failed after it; unregistering an
            // unregistered receiver does nothing.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(configurationCallback);
            // Failure goes to the listener through the same posted path as broadcast failures.
            notifyFailure(e.getMessage());
        }
    }

    /**
     * Like the other notify methods, posts to the calling thread's Looper and reads the listener
     * when the Runnable runs.
     */
    public void notifyFailureCode(final int errorCode) {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onConfigurationErrorCode(errorCode);
                }
            }
        });
    }

    /**
     * Public entry for running the connectivity-based follow-up for a given section.
     */
    public void onConfigurationResult(int sectionId, int errorCode) {
        handleConfigurationResult(sectionId, errorCode);
    }

    public void notifySuccess() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onConfigurationSuccess();
                }
            }
        });
    }

    public void notifyFailure(final String message) {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onConfigurationError(message);
                }
            }
        });
    }

    public Class<? extends DialogFragment> getDialogClass() {
        return dialogClass;
    }

    public void setDialogClass(Class<? extends DialogFragment> dialogClass) {
        // Stored only; the class is kept as given and no instance is created here.
        this.dialogClass = dialogClass;
    }

    /**
     * Returns the application folder for the given directory names.
     *
     * @return The folder, created if it did not exist yet.
     */
    public File getOrCreateDirectory(String... dirNames) {
        // The mkdirs result is ignored, so the File is returned whether the folders already
        // existed, were created or could not be created.
        File location = new CrashLogStorage(context).getAppFolder(dirNames);
        // Silent creation of all the folders, if not existing
        location.mkdirs();
        return location;
    }

}
