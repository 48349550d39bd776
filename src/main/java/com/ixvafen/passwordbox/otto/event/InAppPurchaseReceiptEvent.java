package com.ixvafen.passwordbox.otto.event;

/**
 * Posted when an in-app purchase receipt was received, so the assets and the member (and its
 * limits) are fetched again.
 */
public class InAppPurchaseReceiptEvent {
}
