/*
 * Checked exception built either empty or wrapping a cause; it takes no message.
 */
package com.belnodex.platform.exception;

public class AuthException extends Exception {

	public AuthException() {
		super();
	}
	
	public AuthException(Throwable throwable) {
		super(throwable);
	}
}
