package com.belnodex.platform.net.request;

import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.RequestSettings;
import com.belnodex.platform.net.request2.HttpGetTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the service for a beacon query.
 *
 */
public class BeaconRequest extends HttpGetTask {
	private ResponseCallback callback;
	private RequestSettings config;
	private String uuid;
	private int minor;
	private int major;

    /**
     * Instantiates a new BeaconRequest object.
     * 
     * @param url the url to fetch.
     * @param uuid the uuid to query.
     * @param minor the minor to query.
     * @param major the major to query.
     * @param httpSettings the http settings.
     * @param callback the callback.
     */
	public BeaconRequest(String url, String uuid, int minor, int major, RequestSettings httpSettings, ResponseCallback callback) {
		super(url, httpSettings);

		this.callback = callback;
		this.config = httpSettings;
		this.uuid = uuid;
		this.minor = minor;
		this.major = major;
	}

	@Override
	protected void onSuccess(byte[] data) {
		if (this.callback != null) {
			try {
				// Decoded with the platform default charset, so non-default encodings may be
				// misread.
				final JSONObject json = new JSONObject(new String(data));
				callback.post(new Runnable() {

					public void run() {
						callback.onBeaconSuccess(json);
					}
				});
			} catch (JSONException e) {
				// A malformed body goes to onBeaconFailure, not to onBeaconStatus.
				onError(e);
			}
		}
	}

	@Override
	protected void onError(final Throwable th) {
		if (this.callback != null) {
			callback.post(new Runnable() {

				public void run() {
					callback.onBeaconFailure(th);
				}
			});
		}
	}

	@Override
	protected void onHttpError(final int statusCode) {
		if (this.callback != null) {
			callback.post(new Runnable() {

				public void run() {
					callback.onBeaconStatus(statusCode);
				}
			});
		}		
	}
	
	@Override
	public String buildQueryString() {
		StringBuilder sb = new StringBuilder();
		// Values are not URL-encoded; a null uuid is sent as the text "null".
		sb.append("?").append("uuid").append("=").append(this.uuid);
		sb.append("&").append("major").append("=").append(this.major);
		sb.append("&").append("minor").append("=").append(this.minor);
		
		return sb.toString();
	}
}
