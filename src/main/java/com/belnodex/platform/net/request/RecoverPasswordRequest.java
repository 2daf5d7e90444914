/*
 * Posts a password recovery request for a username and application id, parses the reply into a
 * RecoverPasswordResponse and reports it to the ResponseCallback through its Handler. A reply that
 * cannot be parsed is reported as a failure rather than a success.
 */
package com.belnodex.platform.net.request;

import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.bean.RecoverPasswordResponse;
import com.belnodex.platform.net.http.RequestSettings;
import com.belnodex.platform.net.request2.HttpPostTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the service to recover a password.
 */
public class RecoverPasswordRequest extends HttpPostTask {

    private String username;
    private String appId;
    private ResponseCallback callback;
    private RequestSettings config;

    public RecoverPasswordRequest(String url, String username, String appId, RequestSettings httpSettings,
            ResponseCallback callback) {
        super(url, httpSettings);
        this.username = username;
        this.appId = appId;
        this.callback = callback;
        this.config = httpSettings;
    }

    @Override
    protected void onSuccess(byte[] data) {
        if (callback != null) {
            RecoverPasswordResponse parsed = null;
            // On a parse exception the error is logged and passed to onError, so the listener gets
            // onRecoverFailure, and the return stops the success post from also running.
            try {
                parsed = RecoverPasswordResponse.parse(data);
            } catch (Exception e) {
                AppLog.logException("TAG_ERROR", e);
                // an unparsable body goes to onRecoverFailure
                onError(e);
                return;
            }
            final RecoverPasswordResponse result = parsed;

            callback.post(new Runnable() {
                @Override
                public void run() {
                    // If parse returns null without throwing, the runnable does nothing, so the
                    // listener hears neither success nor failure.
                    if (result != null) {
                        callback.onRecoverSuccess(result);
                    }
                }
            });
        }
    }

    @Override
    protected void onError(final Throwable ex) {
        // Besides any caller in the base task, onSuccess calls this for parse errors, so both
        // kinds end in onRecoverFailure.
        if (callback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecoverFailure(ex);
                }
            });
        }
    }

    @Override
    public List<NameValuePair> buildParams() {
        // Null values are left out, so with username null and appId "x" the body holds only
        // appid=x.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (username != null) {
            nameValuePairs.add(new BasicNameValuePair("username", username));
        }

        if (appId != null) {
            nameValuePairs.add(new BasicNameValuePair("appid", appId));
        }

        return nameValuePairs;
    }

}
