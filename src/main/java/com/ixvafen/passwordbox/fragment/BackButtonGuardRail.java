/*
 * Empty marker interface that declares no methods.
 */
package com.ixvafen.passwordbox.fragment;

public interface BackButtonGuardRail {

}
