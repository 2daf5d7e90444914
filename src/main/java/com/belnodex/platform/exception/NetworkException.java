/*
 * Checked exception created empty or wrapping the throwable that caused it.
 */
package com.belnodex.platform.exception;

public class NetworkException extends Exception {

	public NetworkException() {
		super();
	}

	public NetworkException(Throwable throwable) {
		super(throwable);
	}
}
