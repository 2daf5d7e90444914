/*
 * Reads a BaseDto subclass from XML text through a Simple XML Persister.
 */
package com.belnodex.platform.util;

import com.belnodex.platform.model.dto.BaseDto;

import org.simpleframework.xml.core.Persister;

public final class XmlModelParser {
	public static <T extends BaseDto> T parse(Class<T> cls, String data) throws Exception {
		Persister serializer = new Persister();
		// Non-strict reading lets XML carry elements the class does not map.
		return serializer.read(cls, data, false);
	}

	public static <T extends BaseDto> T parse(Class<T> cls, byte[] data) throws Exception {
		// Bytes are decoded with the platform default charset.
		return parse(cls, new String(data));
	}
}
