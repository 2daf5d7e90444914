package com.belnodex.platform.net;

import android.os.Handler;

import com.belnodex.platform.net.bean.AutoLoginResponse;
import com.belnodex.platform.net.bean.RecoverPasswordResponse;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;

import org.json.JSONObject;

/**
 * Handles the response callback.
 */
public class ResponseCallback {

    /**
     * May be null when the no-argument constructor is used; post() then drops every runnable.
     */
    private Handler handler;

    /**
     * Creates a new response callback with a handler.
     * 
     * @param handler
     *            the handler that runs the posted callbacks.
     */
    public ResponseCallback(Handler handler) {
        this.handler = handler;
    }

    public ResponseCallback() {
    }

    /**
     * Posts a runnable to the handler.
     * 
     * @param r
     *            the runnable with the handling.
     */
    public void post(Runnable r) {
        // With no handler nothing is delivered, so request classes that reach their callback only
        // through post() report neither success nor failure.
        if (handler != null) {
            handler.post(r);
        }
    }

    /** Called if an error occurs while downloading a file. */
    public void onDownloadFailure(Throwable e) {
    }

    /** Called if a file is successfully downloaded. */
    public void onDownloadSuccess(RequestOptions options) {
    }

    /** Called if a download answers with an unexpected HTTP status. */
    public void onDownloadStatus(int status) {
    }

    /**
     * Called for a 304, or for a 200 that the conditional check finds unchanged. The options carry
     * the etag in the password field and the date in the username field.
     */
    public void onDownloadNotModified(RequestOptions options) {
    }

    /** Called if an error occurs while searching locations. */
    public void onSearchFailure(Throwable e) {
    }

    /** Called if locations are successfully found. */
    public void onSearchResult(JSONObject result) {
    }

    /** Called if an error occurs while doing the auto login. */
    public void onAutoLoginFailure(Throwable e) {
    }

    /** Called if auto login is successful. */
    public void onAutoLoginSuccess(AutoLoginResponse response) {
    }

    /** Called if an error occurs while recovering the password. */
    public void onRecoverFailure(Throwable e) {
    }

    /** Called if the recovery process is init properly. */
    public void onRecoverSuccess(RecoverPasswordResponse response) {
    }
    
    /** Called if a Json is successfully fetched and parsed. */
    public void onJsonSuccess(JSONObject result) {
    }
    
    /**
     * Reached on a transport error or when the body is not a JSON object.
     */
    public void onJsonFailure(Throwable e) {
    }
    
    /**
     * Gets the raw HTTP status for a non-success response.
     */
    public void onJsonStatus(int status) {
    }

    public void onBeaconSuccess(JSONObject result) {
    }
    
    public void onBeaconFailure(Throwable e) {
    }
    
    /**
     * Gets the raw HTTP status for a non-success response.
     */
    public void onBeaconStatus(int status) {
    }    
}
