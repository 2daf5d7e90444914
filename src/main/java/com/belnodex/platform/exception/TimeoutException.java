/*
 * Checked exception with only a no-argument constructor; distinct from
 * java.util.concurrent.TimeoutException.
 */
package com.belnodex.platform.exception;

public class TimeoutException extends Exception {

	public TimeoutException() {
		super();
	}
}
