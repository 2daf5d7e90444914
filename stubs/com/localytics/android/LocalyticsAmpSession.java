// Stand-in for Localytics' LocalyticsAmpSession (not served; an analytics service): keeps the tagged
// events in memory and sends nothing.
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalyticsAmpSession {

    private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    private boolean open;

    public LocalyticsAmpSession(Context context) {
    }

    public void open() {
        open = true;
    }

    /** Events are tagged only while the session is open. */
    public void tagEvent(String event, Map<String, String> attributes) {
        if (open) {
            Map<String, String> tagged = new HashMap<String, String>(attributes);
            tagged.put("event", event);
            events.add(tagged);
        }
    }

    /** There is no service to send to: the events stay in memory. */
    public void upload() {
    }

    public void close() {
        open = false;
    }
}
