/*
 * Parses a JSON string into iteration counts and a scheme name; the static factory is the only
 * place the fields are set.
 */
package com.ixvafen.passwordbox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DerivationRules {
    private int clientIterations;

    private int derivationCount;

    private String scheme;

    /**
     * "iterations" is required, and getInt throws JSONException when it is absent or not numeric,
     * while "client_iterations" and "algo" are optional and left at 0 and null; for example
     * {"iterations":10} gives derivationCount 10, clientIterations 0 and scheme null.
     */
    public static DerivationRules buildDerivationRulesFromJSON(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        DerivationRules derivationRules = new DerivationRules();
        derivationRules.derivationCount = object.getInt("iterations");
        if (object.has("client_iterations")) {
            derivationRules.clientIterations = object.getInt("client_iterations");
        }
        if (object.has("algo")) {
            derivationRules.scheme = object.getString("algo");
        }
        return derivationRules;
    }

    public int getClientIterations() {
        return clientIterations;
    }

    public int getDerivationCount() {
        return derivationCount;
    }

    public String getScheme() {
        return scheme;
    }
}
