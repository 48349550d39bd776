package com.ixvafen.passwordbox.otto.event;

/**
 * Asks the host screen to tell the user that the action needs a connection. Carries no data.
 */
public class DisplayNoConnectivityDialogEvent {
}
