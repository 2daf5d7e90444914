/*
 * Registers circular geofences with Google Play services and reports the outcome to a
 * GeofenceListener through a Handler. Each addGeofence call saves a GeofenceEntry in GeofencePrefs
 * and appends a built Geofence to a shared list. If the GoogleApiClient is not connected, the call
 * starts a connection and leaves addPending set so that onConnected sends the list. If the client
 * is connected, the list is sent at once. A successful add registers ProviderChangeReceiver, which
 * pauses or resumes the manager as the GPS provider turns off or on. GeofenceTransitionReceiver
 * subclasses drop transitions while the manager is paused and otherwise get enter, exit or dwell
 * callbacks with the triggering request ids.
 */
package com.belnodex.platform.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.exception.ServiceException;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.prefs.GeofenceEntry;
import com.belnodex.platform.prefs.GeofencePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * PRIVATE FIELDS
     */

    private Context context;
    /**
     * addGeofence writes one GeofenceEntry per id here before any connection attempt, so the entry
     * is stored even if the API add later fails; reregisterGeofences reads this store back.
     */
    private GeofencePrefs geofenceStore;

    /**
     * The constructor builds this client with this object as both callbacks, and only addGeofence
     * calls connect on it.
     */
    private GoogleApiClient apiClient;
    private GeofenceListener listener;
    /**
     * A single builder is reused for every geofence; addGeofence sets all four of its fields
     * before each build, so no value carries over from the previous geofence.
     */
    private Geofence.Builder requestBuilder;
    /**
     * Set just before connect() and cleared in onConnected, onConnectionFailed and
     * onConnectionSuspended; together with isConnecting() it stops a second connect while one is
     * in progress.
     */
    private boolean connecting;
    /**
     * Grows with every addGeofence, and each addGeofences request sends the whole list, not just
     * the newest entry.
     */
    private List<Geofence> geofences;
    /**
     * Holds the PendingIntent from the latest addGeofence; the deferred add in onConnected uses it
     * for every geofence in the list.
     */
    private PendingIntent pendingIntent;
    private ArrayList<String> geofenceIds;
    private boolean removePending = false;
    /**
     * Set at the start of each addGeofence and cleared once the list is sent; onConnected checks
     * it to decide whether a deferred add is waiting.
     */
    private boolean addPending = false;
    /**
     * Set while ProviderChangeReceiver sees the GPS provider disabled; GeofenceTransitionReceiver
     * ignores transitions while it is true.
     */
    private boolean paused;
    private ProviderChangeReceiver providerReceiver;

    /**
     * CONSTRUCTOR
     */

    protected GeofenceManager(Context context){
        this.geofenceStore = new GeofencePrefs();
        this.requestBuilder = new Geofence.Builder();
        this.geofences = new ArrayList<>();
        this.providerReceiver = new ProviderChangeReceiver();
        this.context = context;

        // Only builds the client; no connection starts until the first addGeofence.
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * PUBLIC METHODS
     */

    public void setListener(GeofenceListener listener) {
        this.listener = listener;
    }

    public GeofenceManager addGeofence(String id,
                                       double latitude,
                                       double longitude,
                                       float radius,
                                       long expiration,
                                       int transitionTypes,
                                       PendingIntent pending) {
        // Set before branching, so that a connection started below makes onConnected send the
        // list.
        addPending = true;

        requestBuilder.setRequestId(id);
        requestBuilder.setCircularRegion(latitude, longitude, radius);
        requestBuilder.setExpirationDuration(expiration);
        requestBuilder.setTransitionTypes(transitionTypes);

        // For example, adding "a" and then "b" leaves the list as [a, b], and the second call
        // sends both again.
        this.geofences.add(requestBuilder.build());
        this.pendingIntent = pending;

        try {
            // If put throws ApiException, the catch only logs it and skips the connect and send
            // steps, but the Geofence is already in the list and addPending is still set.
            geofenceStore.put(id, new GeofenceEntry(id, latitude, longitude, radius, expiration, transitionTypes));
            // A connect starts only when neither the flag nor the client reports a connection. If
            // the client is still connecting, neither branch runs and the add waits for
            // onConnected.
            if (!connecting && !apiClient.isConnected() && !apiClient.isConnecting()) {
                this.connecting = true;
                apiClient.connect();
            } else if (apiClient.isConnected()){
                // When already connected, the list is sent at once with this call's PendingIntent.
                LocationServices.GeofencingApi.addGeofences(apiClient, geofences, pending).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // The status is mapped, and the provider receiver registered, only when a
                        // listener is set.
                        if (listener != null) {
                            // SUCCESS leaves 0. Code 1, GEOFENCE_NOT_AVAILABLE,
                            // GEOFENCE_TOO_MANY_GEOFENCES and GEOFENCE_TOO_MANY_PENDING_INTENTS
                            // map to 1 to 4, and any other code also reports 0. For example,
                            // TOO_MANY_GEOFENCES reports 3.
                            int result = 0;
                            switch (status.getStatusCode()) {
                                case GeofenceStatusCodes.SUCCESS:
                                    // Lets GPS on and off broadcasts toggle the paused state; the
                                    // registration repeats on each successful add.
                                    context.registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
                                    break;
                                case 1:
                                    result = 1;
                                    break;
                                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                                    result = 2;
                                    break;
                                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                                    result = 3;
                                    break;
                                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                                    result = 4;
                                    break;
                            }
                            notifyStatus(result);
                        }
                    }
                });
                // Cleared as soon as the request is issued, without waiting for its result.
                addPending = false;
            }
        } catch (ApiException exception) {
            AppLog.logException("TAG_ERROR", exception);
        }

        // Returns this so that calls can be chained.
        return this;
    }

    /**
     * Uses an expiration of -1, which the Geofence API treats as never expiring, and enter-only
     * transitions.
     */
    public GeofenceManager addGeofence(String id, double latitude, double longitude, float radius, PendingIntent pending){
        return this.addGeofence(id, latitude, longitude, radius, -1, Geofence.GEOFENCE_TRANSITION_ENTER, pending);
    }

    protected boolean isPaused() {
        return paused;
    }

    /**
     * Re-adds each stored geofence. It takes each value of the prefs map as the id, loads that
     * file from internal storage as a GeofenceEntry and adds it again. The saved radius,
     * expiration and transitions are replaced by the given radius and the defaults of the short
     * overload. A failed read is logged, and the loop goes on to the next entry.
     */
    public void reregisterGeofences(float radius, PendingIntent pending) {
        Map<String, String> all = geofenceStore.getAllPrefs();
        List<String> values = new ArrayList<>(all.values());
        for (String id : values) {
            try {
                // The same string is used as the file name and as the geofence id, and the cast
                // expects the file to hold a GeofenceEntry.
                GeofenceEntry geofence = (GeofenceEntry) FileUtils.readFromInternal(context, id);
                this.addGeofence(id, geofence.getLatitude(), geofence.getLongitude(), radius, pending);
            } catch (ServiceException exception) {
                AppLog.logException("TAG_ERROR", exception);
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The listener is read when the Runnable runs, not when it is posted.
     */
    public void notifyStatus(final int status){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStatus(status);
                }
            }
        });
    }

    /**
     * ProviderChangeReceiver calls this when GPS turns off, just before pausing.
     */
    public void notifyReady(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    /**
     * GEOFENCE CLIENT LISTENER METHODS
     */

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clearing the flag lets a later addGeofence try to connect again.
        this.connecting = false;

        // Each check logs a label for one error code, and the raw code is then forwarded unchanged
        // to notifyFailure.
        if (connectionResult.getErrorCode() == 13) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: CANCELED");
        }
        if (connectionResult.getErrorCode() == 10) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: DEVELOPER_ERROR");
        }
        if (connectionResult.getErrorCode() == 1500) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: DRIVE_EXTERNAL_STORAGE_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 8) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: INTERNAL_ERROR");
        }
        if (connectionResult.getErrorCode() == 15) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: INTERRUPTED");
        }
        if (connectionResult.getErrorCode() == 5) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: INVALID_ACCOUNT");
        }
        if (connectionResult.getErrorCode() == 11) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: LICENSE_CHECK_FAILED");
        }
        if (connectionResult.getErrorCode() == 7) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: NETWORK_ERROR");
        }
        if (connectionResult.getErrorCode() == 6) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: RESOLUTION_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 3) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: RESOLUTION_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 9) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: SERVICE_INVALID");
        }
        if (connectionResult.getErrorCode() == 1) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: SERVICE_INVALID");
        }
        if (connectionResult.getErrorCode() == 2) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: SERVICE_VERSION_UPDATE_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 4) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: SIGN_IN_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 0) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: SIGN_IN_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 14) {
            AppLog.logDebug("TAG_GEOFENCE", "onConnectionFailed: TIMEOUT");
        }
        // Passes the error code and the result's resolution intent on to the listener.
        this.notifyFailure(connectionResult.getErrorCode(), connectionResult.getResolution());
    }

    /**
     * Uses the same Handler pattern as notifyStatus, reading the listener at run time.
     */
    private void notifyFailure(final int code, final PendingIntent intent) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(code, intent);
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        this.connecting = false;
        // The deferred add sends the whole list with the stored pendingIntent and maps the status
        // as in addGeofence. Otherwise, if a removal is flagged, the ids in geofenceIds are
        // removed and the result is ignored.
        if (addPending){
            LocationServices.GeofencingApi.addGeofences(apiClient, geofences, pendingIntent).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (listener != null) {
                        int result = 0;
                        switch (status.getStatusCode()) {
                            case GeofenceStatusCodes.SUCCESS:
                                context.registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
                                break;
                            case 1:
                                result = 1;
                                break;
                            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                                result = 2;
                                break;
                            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                                result = 3;
                                break;
                            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                                result = 4;
                                break;
                        }
                        notifyStatus(result);
                    }
                }
            });
            // Cleared once the request is issued, so a reconnect does not send the list again
            // unless another addGeofence sets the flag.
            addPending = false;
        } else if (removePending){
            LocationServices.GeofencingApi.removeGeofences(apiClient, geofenceIds).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {

                }
            });
            removePending = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension only clears the flag and logs. Nothing is queued again, so a later
        // addGeofence connects only if the client no longer reports connected or connecting.
        this.connecting = false;

        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            AppLog.logDebug("TAG_MAP", "onConnectionSuspended: CAUSE_NETWORK_LOST");
        }
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            AppLog.logDebug("TAG_MAP", "onConnectionSuspended: CAUSE_SERVICE_DISCONNECTED");
        }
    }

    /**
     * PAUSE / RESUME REGISTERED GEOFENCES BASED ON LOCATION SERVICE STATUS CHANGES
     */

    protected void pause() {
        // Only sets the flag; the geofences stay registered with the API, and their transitions
        // are dropped by GeofenceTransitionReceiver.
        this.paused = true;
    }

    protected void resume() {
        this.paused = false;
    }

    /**
     * On PROVIDERS_CHANGED it asks LocationManager whether the GPS provider is enabled. If it is,
     * the manager resumes; if not, the listener gets onReady and the manager pauses. A change to
     * another provider while GPS stays on just resumes again, which changes nothing.
     */
    private class ProviderChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("android.location.PROVIDERS_CHANGED")) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    GeofenceManager.this.resume();
                } else {
                    GeofenceManager.this.notifyReady();
                    GeofenceManager.this.pause();
                }
            }
        }
    }

    /**
     * PUBLIC ABSTRACT CLASS & INTERFACE
     */

    public static abstract class GeofenceTransitionReceiver extends BroadcastReceiver {
        /**
         * Turns a GeofencingEvent into one callback. Error events are only logged. Otherwise the
         * manager is looked up under its registry key, and if it is paused the event is dropped.
         * Callbacks get the application context.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);

            if (event.hasError()) {
                switch (event.getErrorCode()) {
                    case 1:
                        AppLog.logDebug("TAG_GEOFENCE", "BelnoDexGeofenceTransitionBroadcastReceiver: ERROR");
                        break;
                    case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                        AppLog.logDebug("TAG_GEOFENCE", "BelnoDexGeofenceTransitionBroadcastReceiver: GEOFENCE_NOT_AVAILABLE");
                        break;
                    case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                        AppLog.logDebug("TAG_GEOFENCE", "BelnoDexGeofenceTransitionBroadcastReceiver: GEOFENCE_TOO_MANY_GEOFENCES");
                        break;
                    case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                        AppLog.logDebug("TAG_GEOFENCE", "BelnoDexGeofenceTransitionBroadcastReceiver: GEOFENCE_TOO_MANY_PENDING_INTENTS");
                        break;
                }
            } else {
                // The cast expects the registry to hold a GeofenceManager under this key.
                GeofenceManager geofenceManager = (GeofenceManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformGeofenceManager");
                if (!geofenceManager.isPaused()) {
                    // Stays null when there are no triggering geofences, so subclasses must accept
                    // a null array.
                    String geofenceIds[] = null;
                    List<Geofence> geofenceList = event.getTriggeringGeofences();

                    if (geofenceList != null && geofenceList.size() > 0) {
                        // The ids keep the list's order; for example, triggering geofences "a" and
                        // "b" give ["a", "b"].
                        geofenceIds = new String[geofenceList.size()];
                        for (int i = 0; i < geofenceIds.length; ++i) {
                            geofenceIds[i] = geofenceList.get(i).getRequestId();
                        }
                    }
                    int geofenceTransitionType = event.getGeofenceTransition();

                    // The three checks are independent; a transition value matches at most one of
                    // them, and any other value calls nothing.
                    if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        onEnter(context.getApplicationContext(), geofenceIds);
                    }
                    if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExit(context.getApplicationContext(), geofenceIds);
                    }
                    if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        onDwell(context.getApplicationContext(), geofenceIds);
                    }
                }
            }
        }

        public abstract void onEnter(Context context, String[] geofenceIds);

        public abstract void onExit(Context context, String[] geofenceIds);

        public abstract void onDwell(Context context, String[] geofenceIds);

    }

    /**
     * onStatus gets the 0 to 4 result mapped from the add status, onReady fires when GPS is turned
     * off, and onFailure gets the connection error code and resolution intent.
     */
    public interface GeofenceListener{
        public void onStatus(int status);
        public void onReady();
        public void onFailure(int cause, PendingIntent intent);
    }

}
