/*
 * Provides SafenotesDisplayMode as a graph-wide singleton, so all injected UI classes share one
 * display-mode object.
 */
package com.ixvafen.passwordbox.dagger;

import com.ixvafen.passwordbox.data.SafenotesDisplayMode;

import javax.inject.Singleton;

public class ControllerModule {

    @Singleton
    SafenotesDisplayMode provideSafenotesDisplayMode() {
        return new SafenotesDisplayMode();
    }


}
