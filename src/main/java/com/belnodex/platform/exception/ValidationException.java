/*
 * Checked exception built empty or with a message, but never with a cause.
 */
package com.belnodex.platform.exception;

public class ValidationException extends Exception {

	public ValidationException() {
		super();
	}
	
	public ValidationException(String message) {
		super(message);
	}
}
