/*
 * Gson adapter that maps Boolean to numeric JSON: serialize writes an int primitive, and
 * deserialize accepts either a JSON boolean or a number.
 */
package com.ixvafen.api.v0.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes booleans as 1/0 and reads back 1/0 as well as true/false.
 */
public class IntToBooleanAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

	/** {@inheritDoc} */
	@Override
	public JsonElement serialize(Boolean value, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(value ? 1 : 0);
	}

	/** {@inheritDoc} */
	@Override
	public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		// A JSON object or array throws here, since getAsJsonPrimitive requires a primitive.
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		// Checked first, because getAsInt on the primitive true would try to parse "true" as a
		// number and fail.
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		// Any nonzero value reads as true, so 2 and -1 give true and 0 gives false; a numeric
		// string such as "1" is parsed by getAsInt too.
		return primitive.getAsInt() != 0;
	}
}
