package com.ixvafen.passwordbox.tools;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

/**
 * Builds on AbstractJsonUpdater with a Jackson JsonFactory created with each instance and a
 * JsonParser field that starts null.
 */
public class LocalSignatureUpdater extends AbstractJsonUpdater {
   public static final String logTag = LocalSignatureUpdater.class.getSimpleName();
   public JsonFactory jsonFactory = new JsonFactory();
   public JsonParser parser;
}
