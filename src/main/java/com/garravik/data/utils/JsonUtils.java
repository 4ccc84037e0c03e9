/*
 * Keeps one lazily built Jackson ObjectMapper shared by the data layer, and a helper that turns a
 * JSON string into an instance of a given class through it.
 */
package com.garravik.data.utils;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtils {
	
	public static final String TAG = JsonUtils.class.getSimpleName();
	
	
	/**
	 * Shared by every parse, including list reads done straight on the mapper elsewhere.
	 */
	private static ObjectMapper sObjectMapper;

	// Synchronized: parses run on several threads, and one must not get the mapper before it is
	// configured.
	public static synchronized ObjectMapper getObjectMapper() {
		if (sObjectMapper == null) {
			sObjectMapper = new ObjectMapper();
			// With this off, JSON fields the target class lacks are skipped instead of failing the
			// whole parse.
			sObjectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}

		return sObjectMapper;
	}
	
	public static <T> T parseJson(final String json,
			final Class<T> clazz) {
		T parsedObject = null;
		try {
			parsedObject = getObjectMapper().reader(clazz).readValue(
					json);
		} catch (final IOException e) {
			Log.e(TAG, "Failed to parse JSON entity "
					+ clazz.getSimpleName(), e);
			// Logs with the class name and rethrows unchecked, so callers see a RuntimeException
			// rather than an IOException.
			throw new RuntimeException(e);
		}
		return parsedObject;
	}
}
