package com.ixvafen.autofiller.state;

import com.ixvafen.autofiller.model.SimpleSignature;

/**
 * Holds the signature last detected for an app. It is null until one is set.
 */
public class AppAutoFillerSharedState {

    private SimpleSignature simpleSignature = null;

    public SimpleSignature getSimpleSignature() { return simpleSignature; }

    public void setSimpleSignature(SimpleSignature simpleSignature) {
        this.simpleSignature = simpleSignature;
    }

}
