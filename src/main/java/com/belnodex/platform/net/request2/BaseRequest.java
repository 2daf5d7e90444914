package com.belnodex.platform.net.request2;

import org.apache.http.client.HttpClient;

import com.belnodex.platform.net.http.NetUtils;

/**
 * Each request builds its own HttpClient in the constructor, so clients are never shared between
 * tasks.
 */
public abstract class BaseRequest implements Runnable {
	protected String url;

	protected HttpClient httpClient;

	public BaseRequest(String url) {
		super();
		this.url = url;
		httpClient = NetUtils.createHttpClient();
	}
	
	/**
	 * Response holder filled by NetUtils.parseResponseBuffered: statusCode holds the status code,
	 * password the ETag and username the Last-Modified value.
	 */
	public static class RequestOptions{
		private String username;
		private String password;
		private byte[] body;
		private int statusCode;
		private String contentType;
		
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public byte[] getBody() {
			return body;
		}
		public void setBody(byte[] body) {
			this.body = body;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public int getStatusCode() {
			return statusCode;
		}
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		public String getContentType() {
			return contentType;
		}
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
	}
}
