/*
 * Checked exception offering a no-argument form and a cause-wrapping form.
 */
package com.belnodex.platform.exception;

public class SyncException extends Exception {

	public SyncException() {
		super();
	}

	public SyncException(Throwable throwable) {
		super(throwable);
	}
}
