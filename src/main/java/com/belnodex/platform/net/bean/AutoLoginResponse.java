/*
 * Parses an auto-login XML reply into fields exposed only through toString; strict = false on the
 * root lets unknown elements pass without error.
 */
package com.belnodex.platform.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(strict = false)
public class AutoLoginResponse {

	@Element(name = "runaid")
	private String runaid;

	@Element(name = "email")
	private String email;

	/**
	 * The only optional element; when it is absent, auth stays null and toString prints null.
	 */
	@Element(name = "auth", required = false)
	private AuthResponse auth;

	@Element(name = "issubscribed")
	private Boolean issubscribed;

	@Element(name = "ssourl")
	private String ssourl;


	/**
	 * Decodes the bytes with the platform default charset; a missing required element makes the
	 * Persister throw.
	 */
	public static AutoLoginResponse parse(byte[] xml) throws Exception {
		Serializer serializer = new Persister();
		return serializer.read(AutoLoginResponse.class, new String(xml));
	}

	@Override
	public String toString() {
		return "AutoLoginResponse{" +
				"runaid='" + runaid + '\'' +
				", email='" + email + '\'' +
				", auth=" + auth +
				", issubscribed=" + issubscribed +
				", ssourl='" + ssourl + '\'' +
				'}';
	}
}
