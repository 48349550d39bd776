/*
 * Holds the minimum version string and the upgradeable number read from a kill-switch reply, both
 * fixed at construction.
 */
package com.ixvafen.passwordbox.business;

public class KillSwitch$KillSwitchData {

    final String minVersion;

    final int upgradeable;

    public KillSwitch$KillSwitchData(String minVer, int canUpgrade) {
        minVersion = minVer;
        upgradeable = canUpgrade;
    }
}
