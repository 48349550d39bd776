package com.ixvafen.passwordbox.api.proxy;

/**
 * Which implementation serves the proxied services: LOCAL, the offline copy on the device, or
 * JS_BRIDGE, the background page and the backend behind it. Only JS_BRIDGE can change data on the
 * backend, so every capability below is true for JS_BRIDGE and false for LOCAL.
 */
public enum ServiceLevel {
    LOCAL(false),
    JS_BRIDGE(true);

    private final boolean online;

    ServiceLevel(boolean online) {
        this.online = online;
    }

    public boolean isAvailable() {
        return online;
    }

    public boolean isEditable() {
        return online;
    }

    public boolean isEnabled() {
        return online;
    }

    public boolean isFullService() {
        return online;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isPremium() {
        return online;
    }

    public boolean isSharingAllowed() {
        return online;
    }
}
