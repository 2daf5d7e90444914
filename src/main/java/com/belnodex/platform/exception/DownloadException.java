/*
 * Checked exception with two constructors: no arguments, or a wrapped cause.
 */
package com.belnodex.platform.exception;

public class DownloadException extends Exception {

	public DownloadException() {
		super();
	}

	public DownloadException(Throwable throwable) {
		super(throwable);
	}
}
