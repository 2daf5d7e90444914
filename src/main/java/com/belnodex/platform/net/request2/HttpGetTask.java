/*
 * Performs a GET on run: the subclass's query string is appended to the URL, optional Content-Type
 * and Basic auth headers come from the settings, and the result goes to exactly one callback. A
 * 200 response body goes to onSuccess; any other status code goes to onHttpError; I/O and protocol
 * exceptions go to onError.
 */
package com.belnodex.platform.net.request2;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.net.http.RequestSettings;

public abstract class HttpGetTask extends BaseRequest{

	private RequestSettings settings;

	public HttpGetTask(String url,RequestSettings settings) {
		super(url);
		this.settings=settings;
	}
	
	/**
	 * The result is appended verbatim, so it must carry its own leading ? or & separator; null or
	 * empty adds nothing.
	 */
	public abstract String buildQueryString();

	@Override
	public void run() {
		try {
			String query = buildQueryString();
			if (query != null && query.length() > 0) {
				// The url field itself is updated, so after run it holds the full URL including
				// the query.
				url += query;
			}
			HttpGet request = new HttpGet(url);
			
			if(settings.getContentType()!=null){
				request.addHeader("Content-Type", settings.getContentType());
			}
			if(settings.getAuthEnabled()){
				// Credentials are read from getUsername and getPassword, and the Base64 flags from
				// getBase64Flags; changing those settings changes the Authorization header.
				String username=settings.getUsername();
				String password=settings.getPassword();
				int flags=settings.getBase64Flags();
				request.addHeader("Authorization", "Basic "+ new String(Base64.encode(new String(username+":"+password).getBytes(), flags)));
			}
			
			HttpResponse response = httpClient.execute(request);
			// Only 200 counts as success; statuses such as 204 or 304 go to onHttpError and their
			// body is not read.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				onSuccess(NetUtils.readResponseBody(response));
			} else {
				onHttpError(response.getStatusLine().getStatusCode());
			}
		} catch (UnsupportedEncodingException e) {
			onError(e);
		} catch (ClientProtocolException e) {
			onError(e);
		} catch (IOException e) {
			onError(e);
		}
	}

	protected abstract void onSuccess(byte[] data);

	protected abstract void onHttpError(int errorCode);

	protected abstract void onError(Throwable ex);
}
