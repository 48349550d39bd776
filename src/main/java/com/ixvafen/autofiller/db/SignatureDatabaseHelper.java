package com.ixvafen.autofiller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides signatures.db either as a prebuilt copy from assets in READ mode or with the table
 * created by onCreate in WRITE mode.
 */
public class SignatureDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = SignatureDatabaseHelper.class.getSimpleName();

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "signatures.db";
    private static SignatureDatabaseHelper helper;
    private final Mode mode;
    /** DB_NAME in the context's database directory: the file the base class opens. */
    private final String dbPath;

    /**
     * Modes that define how a helper instance should work. In READ mode the database is
     * copied from the assets if it does not exist yet; in WRITE mode the table is created.
     */
    public enum Mode {
        WRITE,
        READ

    }

    public SignatureDatabaseHelper(Context context, Mode mode) {
        super(context, DB_NAME, null, DB_VERSION);
        this.dbPath = context.getDatabasePath(DB_NAME).getPath();
        // The copy must run before the base class first opens the file. Opening first would create
        // an empty database that databaseExists then reports as present. A failed copy is ignored.
        if(mode==Mode.READ){
             copyDbIfRequired(context);
        }
        this.mode = mode;
    }

    /**
     * Gets or creates the db helper. A new instance replaces the current one when the
     * requested mode differs from the mode of the current one.
     * @param context for getting resources.
     * @param mode in which the database must work.
     * @return The shared helper instance
     */
    public static SignatureDatabaseHelper getHelper(Context context,Mode mode) {
        // Switching modes builds a new shared instance. READ mode then copies the asset again if
        // the file is absent.
        if (helper == null || mode != helper.mode) {
            helper = new SignatureDatabaseHelper(context,mode);
        }
        return helper;
    }

    public static SignatureDatabaseHelper getHelper(Context context) {
        if (helper == null || helper.mode != Mode.READ) {
            helper = new SignatureDatabaseHelper(context, Mode.READ);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In READ mode the table comes from the copied asset. Without a copy the database stays
        // empty, and DAO queries end in their catch blocks.
        if (mode == Mode.WRITE) {
            db.execSQL(SignatureDAO.SQL_CREATE);
        }
    }

    /**
     * There are no upgrade steps, so raising DB_VERSION keeps the existing schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
    }


    private boolean copyDbIfRequired(Context context) {
        boolean success = false;
        try {
            if (!databaseExists()) {
                copyDatabase(context);
            }

            success = true;
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = dbPath;
            // Any open failure, including a corrupt file, counts as absent and lets the asset
            // overwrite the file.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Throwable t) {
            // database doesn't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }

    private void copyDatabase(Context context) throws IOException {
        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
        OutputStream myOutput = null;
        try {
            // Path to the db file
            String outFileName = dbPath;
            new File(outFileName).getParentFile().mkdirs();

            // Open the db file as the output stream
            myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[2048];

            int length = 0;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        } finally {
            // Close the streams
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } finally {
                myInput.close();
            }
        }

    }

    public SQLiteDatabase getDatabase() {
        // DAO writes also go through this method. getReadableDatabase returns a writable handle
        // unless opening for write fails.
        return getReadableDatabase();
    }
}
