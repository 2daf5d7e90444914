/*
 * Singleton wrapper around one LocalyticsAmpSession that builds a single event, a name plus
 * attributes, sends it, then resets. The context passed to the first getInstance call creates the
 * session; later calls ignore their context.
 */
package com.belnodex.platform.util;

import android.content.Context;

import com.localytics.android.LocalyticsAmpSession;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
	private static Context				context;
	private static AnalyticsManager		instance;
	private static LocalyticsAmpSession	session;
	private String						eventName;
	private Map<String, String>			attributes;

	private AnalyticsManager(Context theContext){
		context = theContext;
		attributes = new HashMap<String, String>();
		createSession();
	}

	private static void createSession() {
		session = new LocalyticsAmpSession(context);
	}

	public void setEventName(String theEventName) {
		eventName = theEventName;
	}

	public void addAttribute(String theKey, String theValue){
		attributes.put(theKey, theValue);
	}

	/**
	 * Opens and uploads the session before tagging, with the name and attributes set so far.
	 */
	public void sendEvent(){
		session.open();
		session.upload();
		session.tagEvent(eventName, attributes);
	}

	/**
	 * Closes and uploads, then clears the attributes and sets the event name to an empty string
	 * for the next event.
	 */
	public void reset(){
		session.close();
		session.upload();
		attributes = new HashMap<String, String>();
		eventName = new String();
	}

	public synchronized static AnalyticsManager getInstance(Context theContext){
		if (instance == null)
			instance = new AnalyticsManager(theContext);
		return instance;
	}
}
