package it.rcs.gazzettabar.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.belnodex.platform.net.http.RequestSettings;

import it.rcs.gazzettabar.broadcastreceiver.GeofenceBroadcastReceiver;

/**
 * Gestione della configurazione della request per il geofence
 */
public final class GeofenceUtils {

    /**
     * Geofence stuffs
     */
    public static final Integer ACTION_ID_FIRST = 1;
    public static final Integer ACTION_ID_SECOND = 2;

    /**
     * Permette di creare la configurazione di default del rest per il geofencing
     *
     * @return configurazione settata
     */
    public static RequestSettings createRequestConfig() {
        RequestSettings settings = new RequestSettings();
        settings.setBase64Flags(Base64.NO_WRAP);
        settings.setAuthEnabled(true);
        settings.setUsername("clientapp");
        settings.setPassword("clientapp");
        settings.setContentType("application/x-www-form-urlencoded");
        return settings;
    }

    /**
     * Permette di creare un pending intent per una richiesta geofence
     *
     * @param context contesto da utilizzare per la creazione del pending intent
     * @return intent relativo
     */
    public static PendingIntent createGeofencePendingIntent(Context context) {
        //geofence request
        return PendingIntent.getBroadcast(context, 123, new Intent(context, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
