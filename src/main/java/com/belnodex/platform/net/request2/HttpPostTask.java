/*
 * Performs a form POST on run: optional Content-Type and Basic auth headers come from the
 * settings, and the subclass's name-value pairs become a URL-encoded body. Every completed
 * response, whatever its status, has its body read and passed to onSuccess. A null URL, or an I/O
 * or protocol exception, goes to onError instead.
 */
package com.belnodex.platform.net.request2;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.net.http.RequestSettings;

public abstract class HttpPostTask extends BaseRequest{
	
	private RequestSettings settings;

	public HttpPostTask(String url,RequestSettings settings) {
		super(url);
		this.settings=settings;
	}

	/**
	 * Called twice per run, once before the entity is built and once to build it, so it should
	 * return the same list both times.
	 */
	public abstract List<NameValuePair> buildParams();

	@Override
	public void run() {
		// A null URL is reported through onError before any client or request is built.
		if (url == null) {
			onError(new Exception("Cannot call URL null on: " + this.getClass().getName()));
			return;
		}
		try {
			HttpPost request = new HttpPost(url);
			if(settings.getContentType()!=null){
				request.addHeader("Content-Type", settings.getContentType());
			}
			if(settings.getAuthEnabled()){
				// As in the GET task, username comes from getUsername, password from getPassword
				// and the Base64 flags from getBase64Flags.
				String username=settings.getUsername();
				String password=settings.getPassword();
				int flags=settings.getBase64Flags();
				request.addHeader("Authorization", "Basic "+ new String(Base64.encode(new String(username+":"+password).getBytes(), flags)));
			}
			
            
            buildParams();
			request.setEntity(new UrlEncodedFormEntity(buildParams()));
			HttpResponse response = httpClient.execute(request);
			// The status code is not checked, so an error page's body also reaches onSuccess.
			onSuccess(NetUtils.readResponseBody(response));
		} catch (UnsupportedEncodingException e) {
			onError(e);
		} catch (ClientProtocolException e) {
			onError(e);
		} catch (IOException e) {
			onError(e);
		}
	}

	protected abstract void onSuccess(byte[] response);

	protected abstract void onError(Throwable e);
}
