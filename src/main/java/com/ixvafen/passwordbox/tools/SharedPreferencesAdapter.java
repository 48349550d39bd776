package com.ixvafen.passwordbox.tools;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Pairs a SharedPreferences with the Gson that turns stored JSON values into objects and back.
 */
public class SharedPreferencesAdapter {
    public final SharedPreferences preferences;
    public final Gson gson;

    public SharedPreferencesAdapter(SharedPreferences preferences) {
        this.preferences = preferences;
        this.gson = new Gson();
    }
}
