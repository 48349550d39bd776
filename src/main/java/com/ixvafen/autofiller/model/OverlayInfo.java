/*
 * Mutable record of where an app's overlay sits. packageName and source are fixed at construction,
 * while orientation, x, y and dismissed have setters, so a stored entry can be changed in place.
 */
package com.ixvafen.autofiller.model;

import java.io.Serializable;

/**
 * Where an app's overlay stands on screen for one orientation, and whether the user dismissed it.
 * source tells the kind of overlay ("APP", "CHECKOUT").
 */
public class OverlayInfo implements Serializable {

    private String packageName;
    private int orientation;
    /**
     * x and y are kept as given, with no clamping to the screen.
     */
    private int x;
    private int y;
    private boolean dismissed;
    private String source;

    /**
     * Values are stored without checks; null packageName or source is accepted.
     */
    public OverlayInfo(String packageName, int orientation, int x, int y, boolean dismissed, String source) {
        this.packageName = packageName;
        this.orientation = orientation;
        this.x = x;
        this.y = y;
        this.dismissed = dismissed;
        this.source = source;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public String getSource() {
        return source;
    }
}
