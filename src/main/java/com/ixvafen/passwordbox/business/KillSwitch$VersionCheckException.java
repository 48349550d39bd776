/*
 * Checked exception KillSwitch throws when a version string splits into no parts; it adds nothing
 * to Exception beyond its type.
 */
package com.ixvafen.passwordbox.business;

public class KillSwitch$VersionCheckException extends Exception {

    public KillSwitch$VersionCheckException() {
    }

    public KillSwitch$VersionCheckException(String detailMessage) {
        super(detailMessage);
    }
}
