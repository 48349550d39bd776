/*
 * Values of ServiceProgressIndicatorEvent.type, naming which long service operation is in
 * progress.
 */
package com.ixvafen.passwordbox.otto.event;

public enum ServiceProgressIndicatorEvent$Type {
    SAVING_AND_ENCRYPTING,
    UPDATING_ASSET,
    DELETING_ACCOUNT,
    CHANGING_MASTER_PASSWORD
}
