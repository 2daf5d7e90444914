/*
 * Checked exception constructed with nothing or with a wrapped throwable.
 */
package com.belnodex.platform.exception;

public class StorageException extends Exception {

	public StorageException() {
		super();
	}

	public StorageException(Throwable throwable) {
		super(throwable);
	}
}
