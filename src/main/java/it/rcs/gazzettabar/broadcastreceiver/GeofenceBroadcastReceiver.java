/*
 * Reacts to geofence transitions from the platform geofence manager. Every transition shows a
 * debug toast through the log manager. An entry posts a notification that opens
 * GazzettaBarActivity for the first triggered id. An exit asks NotificationHelper to cancel
 * notification 1. Both posting and cancelling happen only while the app is not in the foreground,
 * and entries use id 1 too, so a new entry replaces an earlier notification.
 */
package it.rcs.gazzettabar.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.belnodex.platform.manager.GeofenceManager;
import com.belnodex.platform.manager.LogWrapper;
import com.belnodex.platform.notify.NotificationHelper;
import com.belnodex.platform.util.AndroidStateUtils;

import it.rcs.gazzettabar.GazzettaBarActivity;
import it.rcs.gazzettabar.GazzettaBarApplicationInstance;
import it.rcs.gazzettabar.R;

/**
 * Receiver del geofence
 */
public class GeofenceBroadcastReceiver extends GeofenceManager.GeofenceTransitionReceiver {

    @Override
    public void onEnter(final Context context, final String[] ids) {
        LogWrapper log = (LogWrapper) GazzettaBarApplicationInstance.getInstance().getManagers().getManager("belnoDexPlatformLogManager");
        log.showToast(context, "onGeofenceEntered");

        // A Handler created without arguments is bound to the looper of the thread calling
        // onEnter, normally the main thread for a receiver, and the foreground check below runs
        // one second later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean inForeground = AndroidStateUtils.isAppInForeground(context);

                // The notification is posted only when the app is in the background.
                if (!inForeground) {
                    Bundle bundle = new Bundle();
                    bundle.putString("belnoDexPlatformNotificationActionNameIntentExtra", "belnoDexPlatformNotificationActionOpenNewspaperIntentExtra");
                    // Only the first id is forwarded, so when several geofences trigger together
                    // the notification opens the newspaper for ids[0] alone; an empty array throws
                    // here.
                    bundle.putString("belnoDexPlatformNotificationNewspaperIdIntentExtra", ids[0]);
                    PendingIntent pendingIntent = NotificationHelper.createPendingIntent(context, 1, GazzettaBarActivity.class, bundle);
                    // Auto-cancel removes the notification once it is tapped; it is posted under
                    // id 1, the same id that onExit cancels.
                    Notification notification = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_map_pin_fav)
                            .setContentTitle(context.getString(R.string.newspaper_notification_title))
                            .setContentText(context.getString(R.string.newspaper_notification_text))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
                }
            }
        }, 1000);
    }

    @Override
    public void onExit(Context context, String[] ids) {
        LogWrapper log = (LogWrapper) GazzettaBarApplicationInstance.getInstance().getManagers().getManager("belnoDexPlatformLogManager");
        log.showToast(context, "onGeofenceExited");

        //Notification
        if (!AndroidStateUtils.isAppInForeground(context)) {
            NotificationHelper.cancelNotification(context, 1);
        }
    }

    @Override
    public void onDwell(Context context, String[] ids) {
        LogWrapper log = (LogWrapper) GazzettaBarApplicationInstance.getInstance().getManagers().getManager("belnoDexPlatformLogManager");
        log.showToast(context, "onGeofenceDwelled");
    }
}
