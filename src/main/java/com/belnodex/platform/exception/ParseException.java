/*
 * Checked exception, empty or wrapping a cause; distinct from java.text.ParseException.
 */
package com.belnodex.platform.exception;

public class ParseException extends Exception {

	public ParseException() {
		super();
	}

	public ParseException(Throwable throwable) {
		super(throwable);
	}
}
