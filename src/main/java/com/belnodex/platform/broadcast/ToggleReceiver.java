/*
 * Maps the toggle_on and toggle_off actions to onToggle(true) and onToggle(false); any other
 * action is ignored.
 */
package com.belnodex.platform.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ToggleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if("toggle_on".equals(intent.getAction()))
            onToggle(true);
        else if("toggle_off".equals(intent.getAction()))
            onToggle(false);
    }

    /**
     * Empty by default; a subclass overrides it to react to the toggle.
     */
    public void onToggle(boolean value) {

    }


}
