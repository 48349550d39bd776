/*
 * Defines the signature table's name, column names and schema, which SimpleSignatureDAO uses to
 * build all its SQL. SQLiteOpenHelper calls onCreate when the file is first made and onUpgrade
 * when DB_VERSION is higher than the stored version.
 */
package com.ixvafen.autofiller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SimpleSignatureDBHelper extends SQLiteOpenHelper {
    public static final String SS_TABLE_NAME = "simplesignature";
    public static final String SS_COL_ID = "_id";
    public static final String SS_COL_ASSET_NAME = "asset_name";
    public static final String SS_COL_REDUCED_CONTENT = "reduced_content";
    public static final String SS_COL_FORM_TYPES = "form_types";
    public static final String SS_COL_DEVELOPER = "developer";
    public static final String SS_COL_PACKAGE_NAME = "package_name";
    public static final String SS_COL_LENGTH_SIGNATURE = "length_signature";
    public static final String SS_COL_SIGNATURE_HASH = "signature_hash";
    public static final String SS_COL_VERSION_CODE = "version_code";
    public static final String SS_COL_TOP_ACTIVITY = "top_activity";
    /**
     * Every column except top_activity is NOT NULL, so inserts missing any other value fail. The
     * column order matches allColumns in the DAO.
     */
    public static final String SQL_CREATE =
            "CREATE TABLE " + SS_TABLE_NAME +
                    " (" +
                    SS_COL_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    SS_COL_VERSION_CODE + " INTEGER NOT NULL," +
                    SS_COL_PACKAGE_NAME + " TEXT NOT NULL," +
                    SS_COL_ASSET_NAME + " TEXT NOT NULL," +
                    SS_COL_DEVELOPER + " TEXT NOT NULL," +
                    SS_COL_SIGNATURE_HASH + " TEXT NOT NULL," +
                    SS_COL_LENGTH_SIGNATURE + " INTEGER NOT NULL ," +
                    SS_COL_REDUCED_CONTENT + " TEXT NOT NULL , " +
                    SS_COL_FORM_TYPES + " TEXT NOT NULL , " +
                    SS_COL_TOP_ACTIVITY + " TEXT );";
    private static final String DB_NAME = "simplesignatures.db";
    /**
     * Raising this number makes the next open run onUpgrade, which empties the table.
     */
    private static final int DB_VERSION = 5;

    public SimpleSignatureDBHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrading discards all stored signatures
        db.execSQL("DROP TABLE IF EXISTS " + SS_TABLE_NAME);
        // The table is recreated empty. Data comes back only through later DAO inserts.
        onCreate(db);
    }
}
