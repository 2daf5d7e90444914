/*
 * Turns relative status broadcasts into two abstract callbacks, choosing by which extra key is
 * present. It pairs with PlatformBroadcaster's sendConfigurationSuccessRelativeId and
 * sendConfigurationFailMessage.
 */
package com.belnodex.platform.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class RelativeStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if("belnoDexPlatformRelativeStatusIntentAction".equalsIgnoreCase(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            boolean configurationFail = bundle.containsKey("belnoDexPlatformConfigurationCompleteWithFailMessageIntentExtra");
            boolean configurationSuccess = bundle.containsKey("belnoDexPlatformConfigurationCompleteWithSuccessRelativeIdIntentExtra");

            // Success is checked first, so an intent carrying both keys reports only the id, and
            // one carrying neither calls nothing; a null id string still reaches
            // onRelativeIdReceived, since only presence is tested.
            if(configurationSuccess)
                onRelativeIdReceived(bundle.getString("belnoDexPlatformConfigurationCompleteWithSuccessRelativeIdIntentExtra"));
            else if(configurationFail)
                onRelativeFailed(bundle.getString("belnoDexPlatformConfigurationCompleteWithFailMessageIntentExtra"));
        }
    }

    public abstract void onRelativeFailed(String message);

    public abstract void onRelativeIdReceived(String id);
}
