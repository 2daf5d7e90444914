package com.belnodex.platform.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.file2.FileUtils;

import java.util.Map;

/**
 * Stores geofence payloads as internal files and keeps only the last saved ID in app-wide shared
 * preferences.
 */
public class GeofencePrefs {

    private final SharedPreferences prefs;

    {
        // The instance initializer binds each instance to the same named private preferences file
        // used elsewhere in the platform.
        prefs = BaseApplication.getInstance().getSharedPreferences(
                "BelnoDexPlatformSharedPreferences", Context.MODE_PRIVATE);
    }


    static final String KEY_GEOFENCE_ID = "com.belnodex.platform.geofence.KEY_GEOFENCE_ID";


    @SuppressWarnings("unchecked")
    public Map<String, String> getAllPrefs() {
        return (Map<String, String>) prefs.getAll();
    }

    /**
     * Saves the geofence to the internal storage and its ID to SharedPreferences
     * @param aGeofenceId geofence ID
     * @param aGeofence geofence
     * @throws ApiException
     */
    public void put(String aGeofenceId, GeofenceEntry aGeofence) throws ApiException {

        try {
            // store the geofence in the internal storage
            FileUtils.saveToInternal(
                    BaseApplication.getInstance().getApplicationContext(),
                    aGeofenceId, aGeofence);

            // put the last geofence ID to the preferences
            SharedPreferences.Editor editor = prefs.edit();
            // The file is written first, so the stored ID only ever points to a geofence whose
            // save did not throw.
            editor.putString(KEY_GEOFENCE_ID, aGeofenceId);
            // commit writes synchronously on the calling thread.
            editor.commit();

        } catch (ApiException e) {
            throw e;
        }
    }

}
