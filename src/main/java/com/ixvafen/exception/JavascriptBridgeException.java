package com.ixvafen.exception;

/**
 * A failure in the JavaScript bridge, reported to the crash reporter.
 */
public class JavascriptBridgeException extends Exception {

    public JavascriptBridgeException(String message) {
        super(message);
    }

    public JavascriptBridgeException(String message, Throwable cause) {
        super(message, cause);
    }
}
