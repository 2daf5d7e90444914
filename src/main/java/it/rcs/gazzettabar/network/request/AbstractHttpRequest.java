/*
 * Runnable that performs one HTTP GET and reports the outcome through three abstract hooks: onData
 * receives the body for status 200, onErrorCode receives any other status, and onError receives a
 * null URL or an I/O failure. Subclasses also supply an optional URL suffix. Content-Type and
 * Basic authentication headers come from the RequestSettings given at construction.
 */
package it.rcs.gazzettabar.network.request;

import android.util.Base64;

import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.net.http.RequestSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public abstract class AbstractHttpRequest extends BaseRequest {

    private RequestSettings credentials;
    
	public AbstractHttpRequest(String url, RequestSettings credentials) {
		super(url);
        this.credentials = credentials;
	}
	
	@Override
	public void run() {
		// A null URL is reported through onError and no request is sent.
		if (url == null) {
			onError(new Exception("Cannot call URL null on: " + getClass().getName()));
		} else {
			try {
                String suffix = getUrlSuffix();
                if (suffix != null && suffix.length() > 0) {
                    // Appends to the url field itself, so running the same instance twice appends
                    // the suffix twice.
                    url += suffix;
                }
				HttpGet httpRequest = new HttpGet(url);
				// credentials must be non-null here, since its getters are called without a check.
				if (credentials.getContentType() != null) {
					httpRequest.addHeader("Content-Type", credentials.getContentType());
				}
				if (credentials.getAuthEnabled()) {
		            // Username and password are taken from the username and password fields, and
		            // the Base64 flags from their own field.
		            String basicAuthUsername = credentials.getUsername();
		            String basicAuthPassword = credentials.getPassword();
		            int flags = credentials.getBase64Flags();
		            // With username u and password p the header becomes Basic plus the Base64 of
		            // u:p; the bytes use the platform default charset and the flags control
		            // details such as line wrapping.
		            String encodeString = new String(basicAuthUsername + ":" + basicAuthPassword);
					String base64String = new String(Base64.encode(encodeString.getBytes(), flags));
					httpRequest.addHeader("Authorization", "Basic " + base64String);
				}
				HttpResponse response = client.execute(httpRequest);
				// Only exactly 200 counts as success; any other code, even 201 or 204, goes to
				// onErrorCode.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					onData(NetUtils.readResponseBody(response));
				} else {
					onErrorCode(response.getStatusLine().getStatusCode());
				}
			} catch (UnsupportedEncodingException ex) {
				onError(ex);
			} catch (ClientProtocolException ex) {
				onError(ex);
			} catch (IOException ex) {
				onError(ex);
			}
		}
	}
	
	public abstract String getUrlSuffix();
	
	protected abstract void onErrorCode(final int code);
	
	protected abstract void onError(Throwable exception);
	
	protected abstract void onData(byte[] responseBody);
}
