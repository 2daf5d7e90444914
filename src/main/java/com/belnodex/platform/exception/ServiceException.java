/*
 * Checked exception that is either empty or carries an underlying cause.
 */
package com.belnodex.platform.exception;

public class ServiceException extends Exception {

	public ServiceException() {
		super();
	}

	public ServiceException(Throwable throwable) {
		super(throwable);
	}
}
