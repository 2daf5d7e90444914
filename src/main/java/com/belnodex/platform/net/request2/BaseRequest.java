/*
 * Base for request tasks that run on a Runnable: each holds a target URL and its own HTTP client,
 * made by NetUtils.createHttpClient when the task is constructed. RequestOptions carries a parsed
 * response: body, status code, validators and URL.
 */
package com.belnodex.platform.net.request2;

import org.apache.http.client.HttpClient;

import com.belnodex.platform.net.http.NetUtils;

public abstract class BaseRequest implements Runnable {
	protected String url;

	/**
	 * Each task gets its own client at construction, so timeouts and cookie policy are fixed
	 * before run is called.
	 */
	protected HttpClient httpClient;

	public BaseRequest(String url) {
		super();
		this.url = url;
		httpClient = NetUtils.createHttpClient();
	}
	
	/**
	 * Response holder filled by NetUtils.parseResponseBuffered: the status code, the ETag and the
	 * Last-Modified value; the download's URL is set by its caller.
	 */
	public static class RequestOptions{
		private String lastModified;
		private String etag;
		private byte[] body;
		private int statusCode;
		/**
		 * parseResponseBuffered never sets this field, so it stays null until the caller stores
		 * the download's URL.
		 */
		private String url;
		
		public String getLastModified() {
			return lastModified;
		}
		public void setLastModified(String lastModified) {
			this.lastModified = lastModified;
		}
		public byte[] getBody() {
			return body;
		}
		public void setBody(byte[] body) {
			this.body = body;
		}
		public String getEtag() {
			return etag;
		}
		public void setEtag(String etag) {
			this.etag = etag;
		}
		public int getStatusCode() {
			return statusCode;
		}
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
