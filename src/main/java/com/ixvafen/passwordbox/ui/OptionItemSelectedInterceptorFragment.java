/*
 * Declares no members, so implementing it only marks a class with this type.
 */
package com.ixvafen.passwordbox.ui;

public interface OptionItemSelectedInterceptorFragment {
}
