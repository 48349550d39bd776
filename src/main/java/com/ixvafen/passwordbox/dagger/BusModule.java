/*
 * Creates one shared Otto Bus for the object graph.
 */
package com.ixvafen.passwordbox.dagger;

import com.squareup.otto.Bus;

import javax.inject.Singleton;

public class BusModule {

    @Singleton
    Bus provideBus() {
        return new Bus();
    }
}
