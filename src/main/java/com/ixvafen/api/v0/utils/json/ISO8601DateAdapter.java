/*
 * Converts dates to and from ISO 8601 JSON strings for Gson through ISO8601DateUtils: serialize
 * formats a Date into a string primitive, and deserialize parses that string, then rewraps the
 * result as Timestamp or java.sql.Date when that exact type is requested.
 */
package com.ixvafen.api.v0.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixvafen.api.v0.utils.ISO8601DateUtils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;

public class ISO8601DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

	/** {@inheritDoc} */
	@Override
	public JsonElement serialize(Date currentDate, Type jsonSerializable, JsonSerializationContext context) {
		String dateString = ISO8601DateUtils.format(currentDate);
		return new JsonPrimitive(dateString);
	}

	/** {@inheritDoc} */
	@Override
	public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		//sanity check - we expect the content to be a String!
		if (!(json instanceof JsonPrimitive)) {
			// Objects, arrays and JSON null fail here; any primitive, numbers included, goes on to
			// getAsString.
			throw new JsonParseException("The date should be a string value");
		}

		// Convert ISO 8601 date to java.util.Date
		Date parsedDate = deserializeToDate(json);

		// then convert to the requested java.sql.* subclass of java.util.Date, if any
		if (type != Date.class) {
			// Types are compared by identity, so other Date subclasses reach the exception below;
			// the rewrap keeps the same millisecond value.
			if (type == Timestamp.class) {
				parsedDate = new Timestamp(parsedDate.getTime());	
			} else if (type == java.sql.Date.class) {
				parsedDate = new java.sql.Date(parsedDate.getTime());
			} else {
				throw new IllegalArgumentException(this.getClass() + " cannot deserialize to " + type);
			}
		}

		return parsedDate;
	}

	private Date deserializeToDate(JsonElement json) {
		return ISO8601DateUtils.parse(json.getAsString());
	}

}
