// Stand-in for Google Play services' geofencing API (not served). It does the watching itself: it keeps
// each client's registered geofences with their PendingIntents, follows GPS fixes from the platform's
// LocationManager, and on entering or leaving a geofence sends its PendingIntent with the transition
// (read back by GeofencingEvent.fromIntent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingApi {

    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;

    private final Map<GoogleApiClient, Watcher> watchers = new WeakHashMap<GoogleApiClient, Watcher>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        LocationManager manager = FusedLocationProviderApi.locationManager(client);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
        Watcher watcher = watchers.get(client);
        if (watcher == null) {
            watcher = new Watcher(client.getContext());
            watchers.put(client, watcher);
            // Only GPS fixes move geofences here, unlike Play services, which also uses other
            // location sources.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, watcher, Looper.getMainLooper());
        }
        // A geofence registered again under the same request id replaces the earlier one.
        Map<String, Registered> all = new LinkedHashMap<String, Registered>(watcher.registered);
        for (Geofence geofence : geofences) {
            all.put(geofence.requestId, new Registered(geofence, pendingIntent));
        }
        HashSet<PendingIntent> intents = new HashSet<PendingIntent>();
        for (Registered registered : all.values()) {
            intents.add(registered.pendingIntent);
        }
        if (all.size() > MAX_GEOFENCES) {
            return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
        }
        if (intents.size() > MAX_PENDING_INTENTS) {
            return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS));
        }
        watcher.registered = all;
        return new PendingResult<Status>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        Watcher watcher = watchers.get(client);
        if (watcher != null) {
            watcher.registered.keySet().removeAll(requestIds);
        }
        return new PendingResult<Status>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    private static class Registered {

        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long registeredAt = SystemClock.elapsedRealtime();
        /** Null until the first fix after registration. */
        Boolean inside;

        Registered(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private static class Watcher implements android.location.LocationListener {

        private final Context context;
        Map<String, Registered> registered = new LinkedHashMap<String, Registered>();

        Watcher(Context context) {
            this.context = context;
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            float[] distance = new float[1];
            Iterator<Registered> iterator = registered.values().iterator();
            while (iterator.hasNext()) {
                Registered entry = iterator.next();
                Geofence geofence = entry.geofence;
                if (geofence.expirationDuration >= 0 && now - entry.registeredAt >= geofence.expirationDuration) {
                    iterator.remove();
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        geofence.latitude, geofence.longitude, distance);
                boolean inside = distance[0] <= geofence.radius;
                // The first fix inside counts as entering; the first fix outside is no transition.
                int transition = 0;
                if (inside && !Boolean.TRUE.equals(entry.inside)) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && Boolean.TRUE.equals(entry.inside)) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                entry.inside = inside;
                // Dwell transitions are never produced here, so a geofence watching only dwell
                // never fires, unlike Play services.
                if ((geofence.transitionTypes & transition) != 0) {
                    ArrayList<Geofence> triggering = new ArrayList<Geofence>();
                    triggering.add(geofence);
                    Intent event = new Intent();
                    event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
                    event.putExtra(GeofencingEvent.EXTRA_GEOFENCES, triggering);
                    try {
                        entry.pendingIntent.send(context, 0, event);
                    } catch (PendingIntent.CanceledException e) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
