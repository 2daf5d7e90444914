/*
 * Posts a location search with latitude, longitude and radius as form fields, then delivers the
 * parsed JSON reply, or the error, to the ResponseCallback through its Handler.
 */
package com.belnodex.platform.net.request;

import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.RequestSettings;
import com.belnodex.platform.net.request2.HttpPostTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchRequest extends HttpPostTask {

	private String latitude;
	private String longitude;
	private String radius;
	private ResponseCallback callback;
	private RequestSettings config;

	public LocationSearchRequest(String url, String latitude, String longitude, String radius, RequestSettings httpSettings, ResponseCallback callback) {
		super(url, httpSettings);
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.callback = callback;
		this.config = httpSettings;
	}

	@Override
	protected void onSuccess(byte[] data) {
		if (this.callback != null) {
			try {
				// Parsing happens before the post, on whatever thread calls onSuccess, and a
				// JSONException is rerouted to onError so the listener gets onSearchFailure
				// instead of onSearchResult.
				final JSONObject jResult = new JSONObject(new String(data));
				callback.post(new Runnable() {

					public void run() {
						callback.onSearchResult(jResult);
					}
				});
			} catch (JSONException e) {
				onError(e);
			}
		}
	}

	@Override
	protected void onError(final Throwable th) {
		if (this.callback != null) {
			callback.post(new Runnable() {

				public void run() {
					callback.onSearchFailure(th);
				}
			});
		}
	}

	@Override
	public List<NameValuePair> buildParams() {
		// The coordinates and radius are sent as the strings given, unchecked, and a null value
		// leaves its field out, so latitude "1.5", longitude null and radius "200" send
		// latitude=1.5 and radius=200.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (latitude != null) {
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
		}
		if (longitude != null) {
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
		}
		if (radius != null) {
			nameValuePairs.add(new BasicNameValuePair("radius", radius));
		}

		return nameValuePairs;

	}

}
