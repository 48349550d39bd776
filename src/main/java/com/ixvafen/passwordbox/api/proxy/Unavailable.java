package com.ixvafen.passwordbox.api.proxy;

/**
 * No retention is declared, so it defaults to CLASS and reflection cannot see it.
 */
public @interface Unavailable {
}
