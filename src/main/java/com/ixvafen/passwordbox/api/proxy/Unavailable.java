package com.ixvafen.passwordbox.api.proxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a service method that this implementation does not serve. Kept at run time, so that
 * ServiceManager.registerServiceMethods can see it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Unavailable {
}
