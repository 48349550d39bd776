package com.ixvafen.passwordbox;

import android.content.Context;

import dagger.ObjectGraph;

/**
 * Contract of the application object: it owns the Dagger object graph that activities, fragments
 * and services inject themselves from.
 */
public interface PasswordBoxApplicationSupport {

    ObjectGraph getObjectGraph();

    Context getApplicationContext();
}
