/*
 * Checked exception that keeps the integer status code given to its constructor.
 */
package com.belnodex.platform.exception;

public class StatusCodeException extends Exception {

	private int statusCode;

	public StatusCodeException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}
}
