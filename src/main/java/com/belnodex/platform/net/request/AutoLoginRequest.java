/*
 * Sends a login as a form POST built from username, password and application id, then parses the
 * reply into an AutoLoginResponse and hands it to the ResponseCallback. Success and failure both
 * go through callback.post, which runs them on the callback's Handler, and a callback built
 * without a Handler drops them. The fields are set once in the constructor and read later by
 * buildParams and the result hooks.
 */
package com.belnodex.platform.net.request;

import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.bean.AutoLoginResponse;
import com.belnodex.platform.net.http.RequestSettings;
import com.belnodex.platform.net.request2.HttpPostTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the service to login.
 */
public class AutoLoginRequest extends HttpPostTask {

    private String username;
    private String password;
    private String appId;
    private ResponseCallback callback;
    private RequestSettings config;

    /**
     * Instantiates a new request.
     * 
     * @param url
     *            the service url.
     * @param username
     *            the username.
     * @param password
     *            the password.
     * @param appId
     *            the application id.
     * @param httpSettings
     *            the http settings.
     * @param callback
     *            the callback to handle the response.
     */
    public AutoLoginRequest(String url, String username, String password, String appId, RequestSettings httpSettings,
            ResponseCallback callback) {
        super(url, httpSettings);
        this.username = username;
        this.password = password;
        this.appId = appId;
        this.callback = callback;
        this.config = httpSettings;
    }

    @Override
    protected void onSuccess(byte[] data) {
        // With a null callback nobody is listening, so the body is not even parsed.
        if (callback != null) {
            AutoLoginResponse parsed = null;
            // A body that fails to parse is only logged, so parsed stays null and
            // onAutoLoginSuccess still runs, which means listeners must accept a null response.
            try {
                parsed = AutoLoginResponse.parse(data);
            } catch (Exception e) {
                AppLog.logException("TAG_ERROR", e);
            }
            // The value is copied to a final local so that the anonymous Runnable can capture it.
            final AutoLoginResponse result = parsed;
            callback.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAutoLoginSuccess(result);
                }
            });
        }
    }

    @Override
    protected void onError(final Throwable ex) {
        if (callback != null) {
            callback.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAutoLoginFailure(ex);
                }
            });
        }
    }

    @Override
    public List<NameValuePair> buildParams() {
        // Only non-null values become pairs, so username "a", password null and appId "x" send
        // username=a and appid=x, with the key spelled in lowercase as "appid".
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (username != null) {
            nameValuePairs.add(new BasicNameValuePair("username", username));
        }
        if (password != null) {
            nameValuePairs.add(new BasicNameValuePair("password", password));
        }
        if (appId != null) {
            nameValuePairs.add(new BasicNameValuePair("appid", appId));
        }

        return nameValuePairs;
    }

}
