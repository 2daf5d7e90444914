/*
 * Shared Jackson ObjectMapper that turns a JSON string into an instance of the given class.
 */
package com.belnodex.platform.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonMapper {
	private static ObjectMapper mapper = new ObjectMapper();

	static {
		// Unknown JSON properties are skipped instead of failing the mapping.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static <T> T fromJson(String json, Class<T> cls) throws JsonParseException,
			JsonMappingException, IOException {
		return mapper.readValue(json, cls);
	}
}
