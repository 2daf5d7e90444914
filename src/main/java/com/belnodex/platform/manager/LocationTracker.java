/*
 * Gets one high-accuracy fix from the fused location provider and passes it, together with GPS on
 * and off changes and connection failures, to a LocationTrackerListener through a Handler. The
 * constructor builds the client and registers providerCallback for PROVIDERS_CHANGED. setListener
 * starts the connection, and onConnected requests updates. The first onLocationChanged stores the
 * fix, removes the updates and notifies the listener. restartUpdates asks for another fix and
 * needs onConnected to have run first, because the LocationRequest is created there.
 */
package com.belnodex.platform.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belnodex.platform.broadcast.LocationStatusReceiver;
import com.belnodex.platform.log.AppLog;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private LocationTrackerListener listener;
    private Context context;
    /**
     * Stops a second connect while one is in progress, and is cleared in all three connection
     * callbacks.
     */
    private boolean requesting;
    /**
     * Created in onConnected and reused by restartUpdates, so it is null until the first
     * connection.
     */
    private LocationRequest locationRequest;


    /**
     * Passes the GPS provider state on to the listener.
     */
    private LocationStatusReceiver providerCallback = new LocationStatusReceiver(){
        @Override
        public void onGpsEnabled() {
            notifyProviderEnabled();
        }

        @Override
        public void onGpsDisabled() {
            notifyProviderDisabled();
        }
    };

    protected LocationTracker(Context context) {
        this.context = context;
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Registered in the constructor, before any listener is set; broadcasts that arrive while
        // no listener is set are dropped when the posted Runnable runs.
        context.registerReceiver(providerCallback, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * PUBLIC METHODS
     */

    public void setListener(LocationTrackerListener listener){
        // Connects only if no connection is in progress or open, so changing the listener later
        // does not reconnect or ask for a new fix.
        this.listener = listener;

        if (!requesting && !apiClient.isConnected() && !apiClient.isConnecting()) {
            this.requesting = true;
            apiClient.connect();
        }

    }

    /**
     * new Handler() needs a Looper on the calling thread, and the listener is read when the
     * Runnable runs.
     */
    public void notifyLocation(final Location location){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocation(location);
                }
            }
        });
    }

    public void notifyProviderDisabled(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProviderDisabled();
                }
            }
        });
    }

    public void notifyProviderEnabled(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProviderEnabled();
                }
            }
        });
    }

    /**
     * CLIENT CALLBACK METHODS
     **/

    @Override
    public void onConnected(Bundle bundle) {
        requesting = false;
        locationRequest = LocationRequest.create();
        // restartUpdates uses the same priority.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Registers this object for updates; onLocationChanged removes it after the first fix.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension only clears the flag and logs, and no new location request is made.
        requesting = false;
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionSuspended: CAUSE_NETWORK_LOST");
        }
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionSuspended: CAUSE_SERVICE_DISCONNECTED");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        requesting = false;

        // Each check logs a label for one error code, and the raw code is then forwarded
        // unchanged.
        if (connectionResult.getErrorCode() == 13) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: CANCELED");
        }
        if (connectionResult.getErrorCode() == 10) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: DEVELOPER_ERROR");
        }
        if (connectionResult.getErrorCode() == 1500) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: DRIVE_EXTERNAL_STORAGE_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 8) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: INTERNAL_ERROR");
        }
        if (connectionResult.getErrorCode() == 15) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: INTERRUPTED");
        }
        if (connectionResult.getErrorCode() == 5) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: INVALID_ACCOUNT");
        }
        if (connectionResult.getErrorCode() == 11) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: LICENSE_CHECK_FAILED");
        }
        if (connectionResult.getErrorCode() == 7) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: NETWORK_ERROR");
        }
        if (connectionResult.getErrorCode() == 6) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: RESOLUTION_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 3) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: RESOLUTION_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 9) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: SERVICE_INVALID");
        }
        if (connectionResult.getErrorCode() == 1) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: SERVICE_INVALID");
        }
        if (connectionResult.getErrorCode() == 2) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: SERVICE_VERSION_UPDATE_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 4) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: SIGN_IN_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 0) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: SIGN_IN_REQUIRED");
        }
        if (connectionResult.getErrorCode() == 14) {
            AppLog.logDebug("TAG_LOCATION", "onConnectionFailed: TIMEOUT");
        }
        this.notifyFailure(connectionResult.getErrorCode(), connectionResult.getResolution());
    }

    private void notifyFailure(final int code, final PendingIntent intent) {
        // The listener is checked when the failure happens, not when the posted Runnable runs.
        if (listener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(code, intent);
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix is stored and updates are removed, so getLastLocation keeps returning it
        // until restartUpdates brings a new one.
        lastLocation = location;
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        this.notifyLocation(lastLocation);
    }

    /**
     * Re-registers this object with the saved request to get one more fix; locationRequest must
     * already exist from onConnected.
     */
    public void restartUpdates(){
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /**
     * Null until the first fix arrives.
     */
    public Location getLastLocation(){
        return lastLocation;
    }

    /**
     * INTERFACE
     **/

    public static interface LocationTrackerListener {
        public void onLocation(Location location);
        public void onProviderDisabled();
        public void onProviderEnabled();
        public void onFailure(int code, PendingIntent intent);
    }

}
