/*
 * Maps an XML element with required expire and token children into strings, exposed only through
 * toString.
 */
package com.belnodex.platform.net.bean;

import org.simpleframework.xml.Element;

public class AuthResponse {

	@Element(name = "expire")
	private String expire;

	@Element(name = "token")
	private String token;

	@Override
	public String toString() {
		return "AuthResponse{" +
				"expire=" + expire +
				", token='" + token + '\'' +
				'}';
	}
}
