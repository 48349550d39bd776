package com.ixvafen.api.v0.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.util.Date;

import retrofit.converter.Converter;

/**
 * Provides a list of builder which will allow for building custom-made Gson (JSON serializers)
 *
 */
public class JsonUtils {

	/** handles serialization/deserialization of Date object to ISO 8601 format */
	private static final ISO8601DateAdapter ISO_8601_DATE_ADAPTER = new ISO8601DateAdapter();

	/** handles serialization/deserialization of int values 1/0 to boolean values true/false */
	private static final IntToBooleanAdapter INT_TO_BOOLEAN_ADAPTER = new IntToBooleanAdapter();

	/** builder for NON pretty printing Gson */
	private static final GsonBuilder DEFAULT_GSON_BUILDER = 
			new GsonBuilder()
					.registerTypeAdapter(Date.class, ISO_8601_DATE_ADAPTER)
					.registerTypeAdapter(Boolean.class, INT_TO_BOOLEAN_ADAPTER)
					.registerTypeAdapter(boolean.class, INT_TO_BOOLEAN_ADAPTER);

	/** builder for pretty printing Gson */
	private static final GsonBuilder PRETTY_PRINT_GSON_BUILDER = 
			new GsonBuilder()
					.registerTypeAdapter(Date.class, ISO_8601_DATE_ADAPTER)
					.registerTypeAdapter(Boolean.class, INT_TO_BOOLEAN_ADAPTER)
					.registerTypeAdapter(boolean.class, INT_TO_BOOLEAN_ADAPTER)
					.setPrettyPrinting();

	/**
	 * Output is indented; it uses the same adapters as createJsonMapper, so dates and booleans
	 * read and write alike in both.
	 */
	public static Gson createPrettyPrintJsonMapper() {
		return PRETTY_PRINT_GSON_BUILDER.create();
	}

	/**
	 * Returns a new Gson on each call from the shared builder; the adapter instances inside are
	 * shared by all mappers.
	 */
	public static Gson createJsonMapper() {
		return DEFAULT_GSON_BUILDER.create();
	}

	/**
	 * A plain parser on each call; it applies none of the custom adapters.
	 */
	public static JsonParser createJsonParser() {
		return new JsonParser();
	}

	/**
	 * Creates a JSON to JAVA object and java object to JSON converter
	 * @return a custom made Converter that leverages the provided JSON serializer
	 */
	public static Converter createJsonConverter() {
		// Each converter holds its own Gson from createJsonMapper.
		return new CustomGsonConverter();
	}
}
