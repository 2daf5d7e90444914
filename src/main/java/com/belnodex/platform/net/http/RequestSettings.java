package com.belnodex.platform.net.http;

/**
 * Both request tasks read the username, the password and the Base64 flags when auth is enabled.
 */
public class RequestSettings {
	private boolean authEnabled;
	
	private String username;
	
	private String password;
	
	/**
	 * Flags for the Base64 encoding of the Authorization header.
	 */
	private int base64Flags;
	
	private String contentType;

	public boolean getAuthEnabled() {
		return authEnabled;
	}

	public void setAuthEnabled(boolean authEnabled) {
		this.authEnabled = authEnabled;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getBase64Flags() {
		return base64Flags;
	}

	public void setBase64Flags(int base64Flags) {
		this.base64Flags = base64Flags;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
