package com.ixvafen.passwordbox.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Conversions of org.json values.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * The object's entries, each value as its string form. A null object gives an empty map.
     */
    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        }
        return map;
    }
}
