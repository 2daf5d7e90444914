/*
 * Base callback whose three hooks do nothing until overridden; post hands a runnable to the
 * handler, and with a null handler the runnable is dropped.
 */
package it.rcs.gazzettabar.network;

import android.os.Handler;

import org.json.JSONObject;

public class ResponseCallback {
	
	private Handler handler;
	
	public ResponseCallback(Handler handler) {
		this.handler = handler;
	}

	public void post(Runnable runnable) {
		if (handler != null) {
			handler.post(runnable);
		}
	}

	public void onError(Throwable ex) {}
	public void onErrorCode(final int code) { }
	/**
	 * Questo metodo viene eseguito nel thread dell'activity/view
	 */
	public void onJsonResponse(final JSONObject jsonObject) {}
}
