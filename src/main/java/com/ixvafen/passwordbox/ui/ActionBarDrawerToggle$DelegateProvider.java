/*
 * An Activity implements this to hand ActionBarDrawerToggle its Delegate at construction.
 */
package com.ixvafen.passwordbox.ui;

public interface ActionBarDrawerToggle$DelegateProvider {
    ActionBarDrawerToggle$Delegate getDrawerToggleDelegate();
}
