/*
 * Gives read access to a prebuilt suggestions database shipped as an app asset. Creating the
 * helper copies that asset to a fixed path unless a database there can already be opened.
 * getHelper keeps one shared instance. onCreate and onUpgrade are empty, so the schema and data
 * come only from the copied file.
 */
package com.ixvafen.autofiller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SuggestionDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = SuggestionDatabaseHelper.class.getSimpleName();

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "suggestions.db";

    private static final String DB_PATH = "/data/data/com.ixvafen.signature.extractor/databases/";

    private static SuggestionDatabaseHelper helper;

    /**
     * Created lazily with the first caller's context. Later calls return the same helper whatever
     * context they pass.
     */
    public static SuggestionDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new SuggestionDatabaseHelper(context);
        }
        return helper;
    }

    public SuggestionDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The copy runs in the constructor, before any getReadableDatabase call, so the file is in
        // place when first opened.
        copyDbIfRequired(context);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * An IOException during the copy returns false, and the constructor ignores that result.
     */
    private boolean copyDbIfRequired(Context context) {
        try {
            if (!databaseExists())
                copyDataBase(context);
            return true;
        } catch (IOException e) {
            e.getLocalizedMessage();
            return false;
        }
    }

    /**
     * A file counts as present only if it opens read-only. Any Throwable is treated as the
     * database being missing.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;

        try {
            String myPath = DB_PATH + DATABASE_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (Throwable e) {
            // database doesn't exist yet.
        }

        if (db != null) {
            db.close();
        }

        return db != null ? true : false;
    }

    /**
     * Copies in 2048-byte chunks until read returns -1. The inner finally closes the output and
     * the outer finally closes the input, even when the copy fails.
     */
    private void copyDataBase(Context context) throws IOException {

        // Open the bundled db asset as the input stream
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        try {

        // Path of the database file to write
        String outFileName = DB_PATH + DATABASE_NAME;

        // Open the target file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        try {

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[2048];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        } finally {
            myOutput.close();
        }
        } finally {
            myInput.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        // Opens the copied file through the helper, so it depends on the constructor's copy having
        // succeeded.
        return this.getReadableDatabase();
    }
}
