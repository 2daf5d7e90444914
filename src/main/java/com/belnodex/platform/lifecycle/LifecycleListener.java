/*
 * Callback pair marking the beginning and the end of something.
 */
package com.belnodex.platform.lifecycle;

public interface LifecycleListener {
    void onBegin();
    void onEnd();
}
