package com.ixvafen.exception;

/**
 * Thrown when the app is not set up as the library expects, e.g. when the Application does not
 * implement PasswordBoxApplicationSupport.
 */
public class PasswordLibraryException extends RuntimeException {

    public PasswordLibraryException(String message) {
        super(message);
    }
}
