/*
 * Cancels a posted notification by id, and builds a PendingIntent that opens a given activity with
 * extras.
 */
package com.belnodex.platform.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public final class NotificationHelper {

    public static void cancelNotification(Context context, int notifyType) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notifyType is used as the notification id, so it must match the id passed when the
        // notification was posted without a tag.
        notificationManager.cancel(notifyType);
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode, Class<? extends FragmentActivity> activity, Bundle bundle) {

        Intent resultIntent = new Intent(context, activity);
        if (resultIntent != null) {
            resultIntent.putExtras(bundle);
        }

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent, with the same requestCode
        // and activity, take the new extras instead of keeping the old ones.
        return PendingIntent.getActivity(context, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
