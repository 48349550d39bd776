/*
 * Opens overlays.db for OverlayDAO, creating the OVERLAY table from OverlayDAO.SQL_CREATE and
 * rebuilding it when the stored version is 1. getHelper keeps one process-wide instance built on
 * the application context, while the constructor makes independent instances.
 */
package com.ixvafen.autofiller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OverlayDatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "overlays.db";
    private static OverlayDatabaseHelper helper;

    public OverlayDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OverlayDAO.SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 drops and recreates the table, losing its rows; upgrades
        // from later versions leave the data untouched.
        if (oldVersion == 1 && newVersion > 1) {
            // Recreate the table
            db.execSQL(OverlayDAO.SQL_DELETE);
            db.execSQL(OverlayDAO.SQL_CREATE);
        }
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public static OverlayDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            // The application context is stored rather than the caller's, so the static instance
            // does not hold a short-lived context such as an activity.
            helper = new OverlayDatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }
}
