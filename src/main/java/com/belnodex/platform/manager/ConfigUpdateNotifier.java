package com.belnodex.platform.manager;

import android.content.Context;

import com.belnodex.platform.broadcast.PlatformBroadcaster;

/**
 * Tells the rest of the app about structure updates through the platform's local broadcasts.
 */
public class ConfigUpdateNotifier {

    private PlatformBroadcaster broadcaster;

    public ConfigUpdateNotifier(Context context) {
        // Each notifier sends through its own broadcaster, made from the context given.
        this.broadcaster = new PlatformBroadcaster(context);
    }

    /**
     * A pending structure update has been applied: the job service drops the jobs queued for the
     * structure it replaced.
     */
    public void notifyUpdate() {
        broadcaster.sendNewStructureFileAvailable();
    }

    /**
     * An update was found that is not applied by itself: the source that found it (1 background,
     * 2 timer, 3 time slot, 4 push notification) is sent to the user interface.
     */
    public void notifySourceUpdate(int source) {
        // The value is sent as it is, without being checked against the four sources.
        broadcaster.sendUpdateSource(source);
    }
}
