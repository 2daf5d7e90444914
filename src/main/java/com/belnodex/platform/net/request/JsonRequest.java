/*
 * Fetches a URL with a GET and parses the reply as a single JSON object, then reports the outcome
 * through the ResponseCallback's JSON methods. Success, failure and HTTP status each go through
 * callback.post, so they run on the callback's Handler.
 */
package com.belnodex.platform.net.request;

import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.RequestSettings;
import com.belnodex.platform.net.request2.HttpGetTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON file.
 */
public class JsonRequest extends HttpGetTask {

    private ResponseCallback callback;
    private RequestSettings config;

    /**
     * Instantiates a new JsonRequest object.
     * 
     * @param url the url to fetch.
     * @param httpSettings the http settings.
     * @param callback the callback.
     */
    public JsonRequest(String url, RequestSettings httpSettings, ResponseCallback callback) {
        super(url, httpSettings);
        this.callback = callback;
        this.config = httpSettings;
    }

	@Override
	protected void onSuccess(byte[] data) {
		if (this.callback != null) {
			try {
				// The bytes are decoded with the platform default charset, and a body that is not
				// a JSON object goes to onError and so to onJsonFailure.
				final JSONObject json = new JSONObject(new String(data));
				callback.post(new Runnable() {

					public void run() {
						callback.onJsonSuccess(json);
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
					callback.onJsonFailure(th);
				}
			});
		}
	}

	@Override
	protected void onHttpError(final int statusCode) {
		if (this.callback != null) {
			callback.post(new Runnable() {

				public void run() {
					callback.onJsonStatus(statusCode);
				}
			});
		}		
	}
	
	/**
	 * This returns null, where BeaconRequest builds its uuid, major and minor parameters.
	 */
	@Override
	public String buildQueryString() {
		return null;
	}
}
