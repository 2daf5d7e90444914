/*
 * Runnable base giving each request its own HTTP client, built when the request is constructed,
 * and a mutable target URL.
 */
package it.rcs.gazzettabar.network.request;

import com.belnodex.platform.net.http.NetUtils;

import org.apache.http.client.HttpClient;

public abstract class BaseRequest implements Runnable {
	
	protected HttpClient client = NetUtils.createHttpClient();

	protected String url;
	
	public BaseRequest(String url) {
		this.url = url;
	}
}
