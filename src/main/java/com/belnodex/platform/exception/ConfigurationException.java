/*
 * Checked exception built empty or around a cause, with no message constructor.
 */
package com.belnodex.platform.exception;

public class ConfigurationException extends Exception {

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(Throwable throwable) {
		super(throwable);
	}
}
