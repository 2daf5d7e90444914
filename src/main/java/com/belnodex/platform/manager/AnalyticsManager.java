/*
 * Thin wrapper over the shared util AnalyticsManager instance: trackScreen names the current
 * event, trackEvent adds attributes to it, and restartTracking sends what was collected and then
 * resets the service.
 */
package com.belnodex.platform.manager;

import android.content.Context;

public class AnalyticsManager {

    private Context context;
    private com.belnodex.platform.util.AnalyticsManager service;

    public AnalyticsManager(Context context) {
        this.context = context;
        initService();
    }

    private void initService() {
        this.service = com.belnodex.platform.util.AnalyticsManager.getInstance(context);
    }

    public void trackScreen(String url) {
        service.setEventName(url);
    }

    public void trackEvent(String category, String value) {
        service.addAttribute(category, value);
    }

    private void startTracking() {
        service.reset();
    }

    private void stopTracking() {
        service.sendEvent();
    }

    /**
     * Sends first and resets second, so attributes collected so far are sent before they are
     * cleared.
     */
    public void restartTracking() {
        stopTracking();
        startTracking();
    }

}
