package com.ixvafen.passwordbox.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event properties built from key/value pairs: new Props("key1", value1, "key2", value2). A null
 * value leaves its key out.
 */
public class Props extends JSONObject {

    public Props(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Props takes key/value pairs");
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            try {
                put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
