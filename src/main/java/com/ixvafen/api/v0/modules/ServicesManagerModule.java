/*
 * A manager module with no operations of its own beyond what it inherits from
 * AbstractManagerModule.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;

public class ServicesManagerModule extends AbstractManagerModule {

    public ServicesManagerModule(PBManager parentManager) {
        super(parentManager);
    }

}
