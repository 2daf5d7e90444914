/*
 * Turns local configuration-status broadcasts into four abstract callbacks that a subclass
 * implements. It acts only on the configuration status action and picks a callback by which extra
 * key is present, so a single-key intent from PlatformBroadcaster triggers at most one callback.
 */
package com.belnodex.platform.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class ConfigurationStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if("belnoDexPlatformConfigurationStatusIntentAction".equalsIgnoreCase(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Presence alone counts: the success and app-UI extras are sent as true, but the
            // receiver never reads those values.
            boolean configurationFail = bundle.containsKey("belnoDexPlatformConfigurationCompleteWithFailIntentExtra");
            boolean configurationErrorCodeFail = bundle.containsKey("belnoDexPlatformConfigurationCompleteWithFailErrorCodeIntentExtra");
            boolean configurationSuccess = bundle.containsKey("belnoDexPlatformConfigurationCompleteWithSuccessIntentExtra");
            boolean appUi = bundle.containsKey("belnoDexPlatformAppUiAvailableIntentExtra");

            // Keys are tested in a fixed priority: text failure, error-code failure, success, then
            // app UI; an intent with none of them calls nothing.
            if(configurationFail)
                onConfigurationFailed(bundle.getString("belnoDexPlatformConfigurationCompleteWithFailIntentExtra"));
            else if(configurationErrorCodeFail)
                onConfigurationFailedWithCode(bundle.getInt("belnoDexPlatformConfigurationCompleteWithFailErrorCodeIntentExtra"));
            else if(configurationSuccess)
                onConfigurationComplete();
            else if(appUi)
                onAppUiAvailable();
        }
    }

    public abstract void onAppUiAvailable();

    public abstract void onConfigurationFailedWithCode(int errorCode);

    public abstract void onConfigurationFailed(String message);

    public abstract void onConfigurationComplete();
}
