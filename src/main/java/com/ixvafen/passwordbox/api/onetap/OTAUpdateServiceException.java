package com.ixvafen.passwordbox.api.onetap;

/**
 * A 1-Tap update could not be applied (seed data missing, bad server answer).
 */
public class OTAUpdateServiceException extends Exception {

    public OTAUpdateServiceException(String message) {
        super(message);
    }
}
