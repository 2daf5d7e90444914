/*
 * JSON variant of the GET request: the body is parsed on the worker thread, and the parsed object
 * or any failure is posted to the callback's handler so the hooks run on that handler's thread.
 */
package it.rcs.gazzettabar.network.request;

import com.belnodex.platform.net.http.RequestSettings;

import it.rcs.gazzettabar.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends AbstractHttpRequest {

	private ResponseCallback callback;
	private RequestSettings credentials;
	
	public JsonRequest(String url, RequestSettings credentials, ResponseCallback callback) {
		super(url, credentials);
		this.callback = callback;
		this.credentials = credentials;
	}

	@Override
	protected void onData(byte[] responseBody) {
		if (callback != null) {
			try {
				// Decodes with the platform default charset; a body that is not a JSON object
				// raises JSONException and is routed to onError instead.
				final JSONObject json = new JSONObject(new String(responseBody));
				callback.post(new Runnable() {
					@Override
					public void run() {
						callback.onJsonResponse(json);
					}
				});
			} catch (JSONException ex) {
				onError(ex);
			}
		}
	}

	@Override
	protected void onError(final Throwable exception) {
		// With no callback, results and errors are discarded without notice.
		if (callback != null) {
			callback.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(exception);
				}
			});
		}
	}
	
	@Override
	protected void onErrorCode(final int code) {
		if (callback != null) {
			callback.post(new Runnable() {
				@Override
				public void run() {
					callback.onErrorCode(code);
				}
			});
		}
	}

	@Override
	public String getUrlSuffix() { return null; }

}
