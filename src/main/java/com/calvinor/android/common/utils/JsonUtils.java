package com.calvinor.android.common.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.io.IOException;

/**
 * Stores objects as JSON text. The runtime class of every non-final value is written with it
 * (for example ["java.util.ArrayList",[...]]), so decode rebuilds the same classes without
 * being told the type; only the vendor's own classes and java.util's are rebuilt, and text that
 * names any other class fails to decode. Objects are read and written through their fields,
 * private ones included; getters and setters are not used.
 */
public final class JsonUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		MAPPER.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		MAPPER.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		MAPPER.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
		MAPPER.activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
				.allowIfSubType("com.calvinor.android.").allowIfSubType("java.util.").build(),
				ObjectMapper.DefaultTyping.NON_FINAL);
	}

	private JsonUtils() {
	}

	/**
	 * @return obj as one line of JSON; line breaks inside strings are escaped
	 */
	public static String encode(Object obj) throws IOException {
		return MAPPER.writeValueAsString(obj);
	}

	/**
	 * @return the object that encode wrote, of the same class
	 */
	public static Object decode(String json) throws IOException {
		return MAPPER.readValue(json, Object.class);
	}
}
