/*
 * Creates and versions the SQLite file that AssetMobileUrlDAO reads and writes, and publishes the
 * table and column names that the DAO builds its SQL from. SQLiteOpenHelper calls onCreate when
 * the file has no schema and onUpgrade when the stored version is below DB_VERSION.
 */
package com.ixvafen.autofiller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AssetMobileUrlDBHelper extends SQLiteOpenHelper {

    public static final String SS_TABLE_NAME = "assetmobileurl";

    public static final String SS_COL_ID = "_id";
    public static final String SS_COL_ASSET_NAME = "asset_name";
    public static final String SS_COL_URL = "url";
    public static final String SS_COL_CREATION_TIME = "creation_time";
    public static final String SS_COL_JSON_NOTE = "json_note";
    public static final String SS_COL_FORM_TYPE = "form_type";

    /**
     * The DAO's positional cursor reads depend on this column order; _id is assigned
     * automatically, and name, url and creation time must be non-null.
     */
    public static final String SQL_CREATE = "CREATE TABLE "
            + SS_TABLE_NAME + " ("
            + SS_COL_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + SS_COL_ASSET_NAME + " TEXT NOT NULL,"
            + SS_COL_URL + " TEXT NOT NULL,"
            + SS_COL_CREATION_TIME + " INTEGER NOT NULL,"
            + SS_COL_JSON_NOTE + " TEXT ,"
            + SS_COL_FORM_TYPE + " TEXT "
            + ");";
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "assetmobileurls.db";

    public AssetMobileUrlDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String tag = SimpleSignatureDBHelper.class.getSimpleName();
        // Any version change discards all stored rows and rebuilds an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + SS_TABLE_NAME);
        onCreate(db);
    }
}
