/*
 * Joins the beacon features behind one BeaconListener. Beacon info and nearby-beacon data are
 * fetched through RequestExecutor, and successful responses are forwarded to the listener.
 * Scanning is done by BluetoothLeService, whose detections come back as local broadcasts to
 * BeaconDetectionReceiver, registered only between start and stop. A system Bluetooth state
 * receiver, registered at construction, reports on and off. Each listener call is posted through a
 * new Handler on the calling thread's Looper, and is dropped when no listener is set at run time.
 */
package com.belnodex.platform.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.bluetooth.BeaconInfo;
import com.belnodex.platform.bluetooth.BeaconList;
import com.belnodex.platform.bluetooth.BluetoothLeService;
import com.belnodex.platform.bluetooth.BluetoothSupport;
import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.net.RequestExecutor;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.RequestSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BeaconManager {
    private static final String tag = BeaconManager.class.getSimpleName();
    /**
     * File key under which saveBeaconList stores the list in internal storage.
     */
    private final String beaconListKey = "belnoDexGazzettaBarBeaconInfoList";

    private Context context;
    /**
     * Only one listener is kept; setListener replaces it, and null makes every notification a
     * no-op.
     */
    private BeaconListener listener;
    private BluetoothSupport bluetoothStatus;
    private BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver();
    /**
     * One instance per manager, so unregistering and registering it again never leaves two
     * registrations on the local broadcast manager.
     */
    private BeaconDetectionReceiver detectionReceiver = new BeaconDetectionReceiver();

    protected BeaconManager(Context context) {
        this.context = context;
        this.bluetoothStatus = new BluetoothSupport(context);
        // Registered from construction, so Bluetooth on and off events reach the listener even
        // when no scan is running.
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setListener(BeaconListener listener) {
        this.listener = listener;
    }

    public void fetchBeacon(String url, RequestSettings params) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        RequestExecutor.getInstance().fetchJson(url, params, new ResponseCallback(new Handler()) {

            @Override
            public void onJsonSuccess(JSONObject jsonObject) {
                notifyBeaconInfoLoaded(jsonObject);
            }

            @Override
            public void onJsonStatus(int status) {
                // Status codes are left to the base class; the listener is told nothing.
                super.onJsonStatus(status);
            }

        });
    }

    public void fetchNearbyBeacons(String url, String uuid, int major, int minor, RequestSettings requestSettings) {
        // A failed query is only logged with its status code; the listener receives no call.
        RequestExecutor.getInstance().queryBeacon(url, uuid, minor, major, requestSettings, new ResponseCallback(new Handler()) {
            @Override
            public void onBeaconSuccess(JSONObject jsonObject) {
                notifyBeaconDataLoaded(jsonObject);
            }

            @Override
            public void onBeaconStatus(int status) {
                AppLog.logDebug("TAG_BEACON", "Cannot retrieve beacon data. Status Code: " + status);
            }
        });
    }

    /**
     * Posting defers the listener call until after the current callback returns; the listener
     * field is read when the Runnable runs, so a listener set in between receives the event.
     */
    private void notifyBeaconDataLoaded(final JSONObject beaconData) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBeaconDataLoaded(beaconData);
                }
            }
        });
    }

    private void notifyBeaconInfoLoaded(final JSONObject beaconInfo) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBeaconInfoLoaded(beaconInfo);
                }
            }
        });
    }

    /**
     * Trace: supported, LE-supported and enabled start the service and register the receiver;
     * supported and LE-supported but disabled only posts onBluetoothOff; without Bluetooth or LE
     * support nothing happens and the listener is not called.
     */
    public void startBeaconScanning(List<BeaconInfo> beaconsList) {
        AppLog.logDebug(tag, "bluetooth attivo :" + bluetoothStatus.isBluetoothEnabled());
        AppLog.logDebug(tag, "bluetooth :" + bluetoothStatus.isBluetoothSupported());
        AppLog.logDebug(tag, "bluetooth le :" + bluetoothStatus.isBluetoothLeSupported());
        if (bluetoothStatus.isBluetoothSupported() && bluetoothStatus.isBluetoothLeSupported() && bluetoothStatus.isBluetoothEnabled()) {
            // Start Scanning service
            Intent intent = new Intent(context, BluetoothLeService.class);
            // ArrayList is Serializable, so a copy of the list can be passed as an extra of this
            // intent, whatever List the caller passed
            intent.putExtra("beacons", new ArrayList<BeaconInfo>(beaconsList));
            // Calling start again while the service runs delivers a new start request with the new
            // list to the same service.
            context.startService(intent);
            // Register broadcaster receiver, once even when scanning is started again
            LocalBroadcastManager.getInstance(context).unregisterReceiver(detectionReceiver);
            LocalBroadcastManager.getInstance(context).registerReceiver(detectionReceiver, new IntentFilter("belnoDexPlatformBeaconDetectedIntentAction"));
        } else if (bluetoothStatus.isBluetoothSupported() && bluetoothStatus.isBluetoothLeSupported() && !bluetoothStatus.isBluetoothEnabled()) {
            notifyBluetoothOff();
        }
    }

    /**
     * Stops the service and removes the detection receiver; when no scan is running, the
     * unregister call has no effect.
     */
    public void stopBeaconScanning() {
        context.stopService(new Intent(context, BluetoothLeService.class));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(detectionReceiver);
    }


    /**
     * Receiver registered on the LocalBroadcastManager for the beacon detection events.
     */

    public class BeaconDetectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared without case; other actions are ignored.
            if ("belnoDexPlatformBeaconDetectedIntentAction".equalsIgnoreCase(action)) {
                Bundle extras = intent.getExtras();
                // A detection extra takes precedence over a not-detected extra; a broadcast with
                // neither extra produces no callback.
                if (extras.containsKey("belnoDexPlatformBeaconDetectedIntentExtra")) {
                    notifyBeaconDetected((BeaconList) extras.getSerializable("belnoDexPlatformBeaconDetectedIntentExtra"));
                } else if (extras.containsKey("belnoDexPlatformBeaconNotDetectedIntentExtra")) {
                    notifyBeaconLost();
                }
            }
        }
    }

    /**
     * Public, so callers can also push a BeaconList to the listener through the same posted path.
     */
    public void notifyBeaconDetected(final BeaconList beaconList) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBeaconDetected(beaconList);
                }
            }
        });
    }

    private void notifyBeaconLost() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBeaconLost();
                }
            }
        });
    }

    /**
     * Also used by startBeaconScanning when Bluetooth is present but switched off.
     */
    public void notifyBluetoothOff() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBluetoothOff();
                }
            }
        });
    }

    private void notifyBluetoothOn() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBluetoothOn();
                }
            }
        });
    }

    /**
     * Only STATE_OFF and STATE_ON reach the listener; TURNING_ON, TURNING_OFF and the ERROR
     * default are ignored. For example, switching Bluetooth on sends TURNING_ON then ON, and only
     * ON yields onBluetoothOn.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        notifyBluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        notifyBluetoothOn();
                        break;
                }
            }
        }
    }

    /**
     * Returns true only when saveToInternal completes without an ApiException; that exception is
     * logged and gives false, and any other exception propagates to the caller.
     */
    public boolean saveBeaconList(List<BeaconInfo> beaconlist) {
        boolean result = false;
        try {
            FileUtils.saveToInternal(context, beaconListKey, beaconlist);
            result = true;
        } catch (ApiException exception) {
            AppLog.logException("TAG_ERROR", exception);
        }
        return result;
    }

    /**
     * Info and data come from the two fetch methods, detected and lost from scanning broadcasts,
     * and on and off from the system Bluetooth receiver or from a scan started while Bluetooth was
     * off.
     */
    public interface BeaconListener {
        void onBeaconInfoLoaded(JSONObject beaconInfo);

        void onBeaconDataLoaded(JSONObject beaconData);

        void onBeaconDetected(BeaconList beaconList);

        void onBeaconLost();

        void onBluetoothOn();

        void onBluetoothOff();
    }

}
