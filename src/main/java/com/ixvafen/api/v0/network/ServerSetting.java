package com.ixvafen.api.v0.network;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one setting that points the code's fixed hosts at another server, such as the local stand-in
 * of the backend: the system property {@value #PROPERTY}, a base URL like http://127.0.0.1:45678.
 * Without it every fixed host stays as written.
 */
public final class ServerSetting {

    public static final String PROPERTY = "passwordbox.server";

    /**
     * Scheme, host and port at the start of a URL: "https://api0.example" in
     * "https://api0.example/api/0/".
     */
    private static final Pattern ORIGIN = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*");

    private ServerSetting() {
    }

    /**
     * Read at each call, so a change of the property applies to what is built afterwards.
     *
     * @return defaultUrl with its scheme, host and port replaced by those of the property, the path
     * kept; defaultUrl itself when the property is not set
     */
    public static String url(String defaultUrl) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return defaultUrl;
        }
        Matcher serverOrigin = ORIGIN.matcher(server);
        if (!serverOrigin.find()) {
            throw new IllegalArgumentException(PROPERTY + " is not a base URL: " + server);
        }
        Matcher origin = ORIGIN.matcher(defaultUrl);
        return origin.find() ? serverOrigin.group() + defaultUrl.substring(origin.end()) : defaultUrl;
    }
}
