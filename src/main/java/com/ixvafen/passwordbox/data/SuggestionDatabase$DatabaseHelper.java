/*
 * Opens suggestions.db at schema version 5 and hands table creation and removal back to
 * SuggestionDatabase, so the schema is defined in one place; onCreate runs when the file does not
 * yet exist.
 */
package com.ixvafen.passwordbox.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SuggestionDatabase$DatabaseHelper extends SQLiteOpenHelper {
    final SuggestionDatabase suggestionDatabase;

    public SuggestionDatabase$DatabaseHelper(SuggestionDatabase suggestionDatabase, Context context) {
        super(context, "suggestions.db", null, 5);
        this.suggestionDatabase = suggestionDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        suggestionDatabase.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 5:
                break;
            // Any other old version has its table dropped and rebuilt empty, so stored suggestions
            // are lost. For example, opening a version 3 file ends with an empty suggestions
            // table.
            default:
                suggestionDatabase.dropTables(db);
                suggestionDatabase.createTables(db);
                break;
        }
    }
}
