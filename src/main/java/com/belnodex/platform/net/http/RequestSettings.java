package com.belnodex.platform.net.http;

/**
 * Both request tasks read these fields with other meanings when auth is enabled: baseUrl as the
 * username, userAgent as the password and timeout as Base64 flags.
 */
public class RequestSettings {
	private boolean authEnabled;
	
	private String baseUrl;
	
	private String userAgent;
	
	/**
	 * It does not set the client timeouts, which createHttpClient fixes at 30000 ms.
	 */
	private int timeout;
	
	private String contentType;

	public boolean getAuthEnabled() {
		return authEnabled;
	}

	public void setAuthEnabled(boolean authEnabled) {
		this.authEnabled = authEnabled;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
