package com.ixvafen.api.v0.utils.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * This Converter is used to instruct Retrofit how to serialize an object to JSON, or reverse.
 * This class leverages the JSON mapper configured through the JsonUtils class.
 */
public class CustomGsonConverter implements Converter {

	private static final String MIME_TYPE = "application/json; charset=UTF-8";
	public static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Built once per converter with the Date and boolean adapters from JsonUtils.
	 */
	private final Gson jsonMapper;

	public CustomGsonConverter() {
		jsonMapper = JsonUtils.createJsonMapper();
	}

	/** {@inheritDoc} */
	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		try {
			// The body is always decoded as UTF-8, whatever charset the response declares.
			JsonReader jsonReader = new JsonReader(new InputStreamReader(body.in(), "UTF-8"));
			return jsonMapper.fromJson(jsonReader, type);
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public TypedOutput toBody(Object object) {
		String json = jsonMapper.toJson(object);
		// Encodes with the same UTF-8 charset MIME_TYPE declares, so the header and the bytes
		// agree.
		return new TypedByteArray(MIME_TYPE, json.getBytes(UTF_8));
	}
}
