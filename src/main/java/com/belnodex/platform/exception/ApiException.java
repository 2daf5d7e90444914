/*
 * Checked exception that can be built empty, with a message or wrapping a cause.
 */
package com.belnodex.platform.exception;

public class ApiException extends Exception {

	public ApiException() {
		super();
	}
	
	public ApiException(String message) {
		super(message);
	}
	
	public ApiException(Throwable throwable) {
		super(throwable);
	}
}
