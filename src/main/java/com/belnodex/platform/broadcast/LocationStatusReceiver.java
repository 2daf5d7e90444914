/*
 * Turns location provider-change broadcasts into GPS enabled or disabled callbacks for a subclass.
 */
package com.belnodex.platform.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public abstract class LocationStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The GPS state is read from LocationManager rather than from the intent, so a change
            // to any other provider also fires a callback, repeating the unchanged GPS state.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                onGpsEnabled();
            else
                onGpsDisabled();
        }
    }

    public abstract void onGpsEnabled();

    public abstract void onGpsDisabled();

}
