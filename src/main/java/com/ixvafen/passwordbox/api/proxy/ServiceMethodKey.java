package com.ixvafen.passwordbox.api.proxy;

/**
 * Names one method of a service interface, by name and parameter types, for the service manager.
 */
public interface ServiceMethodKey {

    String getMethodName();

    Class<?>[] getParameterTypes();
}
