/*
 * Keeps one overlay record per package name, screen orientation and source, holding an x/y
 * position and a dismissed flag, in the OVERLAY table of overlays.db. open() must run before other
 * calls, since they all use the database field. update() works as an upsert: it looks the key up
 * with getAppOverlayInfo, then updates or inserts. extractOverlayInfo turns cursor rows into
 * OverlayInfo by reading columns by position. Dismissal is set per package and source and cleared
 * per package.
 */
package com.ixvafen.autofiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvafen.autofiller.model.OverlayInfo;

public class OverlayDAO {

    private static final String TAG = OverlayDAO.class.getSimpleName();

    public static final String TABLE_NAME = "OVERLAY";

    private static final String COL_NAME_PACKAGE_NAME = "package_name";
    private static final String COL_NAME_DISMISSED = "dismissed";

    private static final String COL_NAME_X = "pos_x";
    private static final String COL_NAME_Y = "pos_y";
    private static final String COL_NAME_ORIENTATION = "orientation";
    private static final String COL_NAME_SOURCE = "source";

    /**
     * These indexes follow the column order in SQL_CREATE, which the select-all queries return, so
     * package name is 0 and source is 5.
     */
    private static final int COL_INDEX_PACKAGE_NAME = 0;

    private static final int COL_INDEX_DISMISSED = COL_INDEX_PACKAGE_NAME + 1;

    private static final int COL_INDEX_X = COL_INDEX_DISMISSED + 1;
    private static final int COL_INDEX_Y = COL_INDEX_X + 1;
    private static final int COL_INDEX_ORIENTATION = COL_INDEX_Y + 1;
    private static final int COL_INDEX_SOURCE = COL_INDEX_ORIENTATION + 1;

    /**
     * The composite key allows one row per package, orientation and source; a second insert with
     * the same three values is rejected and insert() returns -1.
     */
    public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COL_NAME_PACKAGE_NAME + " TEXT NOT NULL, "
            + COL_NAME_DISMISSED + " BOOL,"
            + COL_NAME_X + " INTEGER NOT NULL,"
            + COL_NAME_Y + " INTEGER NOT NULL, "
            + COL_NAME_ORIENTATION + " INTEGER NOT NULL, "
            + COL_NAME_SOURCE + " TEXT NOT NULL, "
            + " PRIMARY KEY(" + COL_NAME_PACKAGE_NAME + "," + COL_NAME_ORIENTATION + "," + COL_NAME_SOURCE
            + ")"
            + ");";

    public static final String SQL_DELETE = "DROP TABLE " + TABLE_NAME;
    
    public final static String SOURCE_CHECKOUT_APP = "CHECKOUT";
    public final static String SOURCE_LOGIN_APP = "APP";

    /**
     * Both queries limit the source column to the APP value, selecting rows for a given package
     * from that source only.
     */
    private static final String SQL_FIND_OVERLAY_APP = "SELECT " + COL_NAME_PACKAGE_NAME + " FROM " + TABLE_NAME + " WHERE "
            + COL_NAME_PACKAGE_NAME + "= ? " + " AND " + COL_NAME_SOURCE
            + " = " + "\'"+SOURCE_LOGIN_APP + "\'";

    private static final String SQL_FETCH_OVERLAY_APP = "SELECT * FROM " + TABLE_NAME + " WHERE "
            + COL_NAME_PACKAGE_NAME + "= ? " + " AND " + COL_NAME_SOURCE
            + " = " + "\'"+SOURCE_LOGIN_APP + "\'";

    private OverlayDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public OverlayDAO(Context context) {
        dbHelper = new OverlayDatabaseHelper(context);
    }

    public void open() {
        // Reuses a connection that is still open, so calling open() twice does not reopen the
        // database.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getDatabase();
        }
    }

    public void update(OverlayInfo overlayInfo) {
        // The lookup uses all three key columns, so the update touches at most one row; if the
        // lookup throws it returns null and an insert is tried instead.
        if (getAppOverlayInfo(overlayInfo.getPackageName(), overlayInfo.getOrientation(), overlayInfo.getSource()) != null) {
            ContentValues values = getOverlayInfoContentValue(overlayInfo);
            // Orientation is bound as text, for example 2 becomes "2"; the column's integer
            // affinity still matches the stored value.
            long idUpdate = database.update(TABLE_NAME, values, COL_NAME_PACKAGE_NAME + " = ? AND " + COL_NAME_ORIENTATION
                    + " = ? AND " + COL_NAME_SOURCE + " = ?", new String[]{overlayInfo.getPackageName(),
                    "" + overlayInfo.getOrientation(), overlayInfo.getSource()});
        } else {
            database.insert(TABLE_NAME, null, getOverlayInfoContentValue(overlayInfo));
        }
    }

    private  ContentValues getOverlayInfoContentValue(OverlayInfo overlayInfo) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME_PACKAGE_NAME, overlayInfo.getPackageName());
        // The boolean is stored as 1 or 0, which isApplicationDismissed compares against 1.
        values.put(COL_NAME_DISMISSED, overlayInfo.isDismissed());
        values.put(COL_NAME_X, overlayInfo.getX());
        values.put(COL_NAME_Y, overlayInfo.getY());
        values.put(COL_NAME_ORIENTATION,overlayInfo.getOrientation());
        values.put(COL_NAME_SOURCE, overlayInfo.getSource());
        return values;
    }

    public Long insert(OverlayInfo overlayInfo){
        // Returns the new rowid, or -1 when the row is not inserted, for example when a row with
        // the same key already exists.
        return database.insert(TABLE_NAME, null, getOverlayInfoContentValue(overlayInfo));
    }

    private OverlayInfo extractOverlayInfo(Cursor cursor){

        OverlayInfo overlayInfo = null;
        // Only the first row is read; a NULL dismissed value counts as not dismissed.
        if (cursor != null && cursor.moveToNext()) {
            boolean dismissed = !cursor.isNull(COL_INDEX_DISMISSED) && cursor.getInt(COL_INDEX_DISMISSED) > 0;
            overlayInfo =  new OverlayInfo(cursor.getString(COL_INDEX_PACKAGE_NAME), cursor.getInt(COL_INDEX_ORIENTATION),
                    cursor.getInt(COL_INDEX_X),cursor.getInt(COL_INDEX_Y), dismissed, cursor.getString(COL_INDEX_SOURCE));
        }
        return overlayInfo;
    }


    public OverlayInfo getAppOverlayInfo(String packageName, int orientation, String source){
        try {
            // Passing null columns selects every column, so the positional indexes apply.
            Cursor cursor = database.query(true,  TABLE_NAME, null,
                    COL_NAME_PACKAGE_NAME + "= ? AND " + COL_NAME_ORIENTATION + "= ? AND " + COL_NAME_SOURCE + " = ? ",
                    new String[]{packageName, String.valueOf(orientation), source}, null, null,null,null);
            OverlayInfo overLayInfo = extractOverlayInfo(cursor);
            cursor.close();
            return overLayInfo;
        } catch (Exception err) {
        }

        return null;
    }

    public void undismissOverlay(String packageName){
        ContentValues values = new ContentValues();
        // Clears the flag on every row of the package, across all orientations and sources.
        values.put(COL_NAME_DISMISSED, false);
        database.update(TABLE_NAME, values, COL_NAME_PACKAGE_NAME + " = ? ", new String[] {packageName });
    }

    public boolean isApplicationDismissed(String packageName) {
        try {
            Cursor cursor = database.query(true, TABLE_NAME, null, COL_NAME_PACKAGE_NAME
                    + "= ? " + "AND " + COL_NAME_DISMISSED + " = 1 ", new String[]{packageName}, null,null,null,null);
            // True if any row for the package, in any orientation or source, has dismissed set to
            // 1; false if none does or if the query throws.
            boolean isDismissed = cursor.moveToNext();
            cursor.close();
            return isDismissed;
        } catch (Exception err) {
        }
        return false;
    }

    public void dismissOverlay(OverlayInfo overlayInfo){
        ContentValues values = new ContentValues();
        // The passed object is marked too, and the update covers every orientation stored for that
        // package and source, not only the object's own orientation.
        overlayInfo.setDismissed(true);
        values.put(COL_NAME_DISMISSED, true);
        database.update(TABLE_NAME,values, COL_NAME_PACKAGE_NAME + " = ?  AND " + COL_NAME_SOURCE + " = ? ", new String[] {overlayInfo.getPackageName(), overlayInfo.getSource()});
    }

    public void close(){
        // Skips closing when the connection is already closed.
        if(database.isOpen()){
            database.close();
        }
    }
}
