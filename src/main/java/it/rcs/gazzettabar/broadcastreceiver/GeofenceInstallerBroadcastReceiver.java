/*
 * On any broadcast it receives, asks the platform geofence manager to re-register geofences,
 * passing 5000.0F and a pending intent aimed at GeofenceBroadcastReceiver.
 */
package it.rcs.gazzettabar.broadcastreceiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.GeofenceManager;

import it.rcs.gazzettabar.geofence.GeofenceUtils;

public class GeofenceInstallerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The fixed request code and FLAG_UPDATE_CURRENT make repeated calls return the same
        // PendingIntent rather than new ones.
        PendingIntent geoPendingIntent = GeofenceUtils.createGeofencePendingIntent(context);
        GeofenceManager geofenceManager = (GeofenceManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformGeofenceManager");
        geofenceManager.reregisterGeofences(5000.0F, geoPendingIntent);
    }
}
