/*
 * Stores and looks up asset records in the assetmobileurl SQLite table, each pairing an asset name
 * with a URL, creation time, JSON note and form type. Callers construct it with a Context and must
 * call open() before any read or write, because every query goes through the database field. They
 * call close() when done. Writes go through create(), which re-reads the inserted row, or
 * updateUrlDBTransaction(), which replaces the whole table at once. Reads run raw SQL through
 * executeQuery or executeCountQuery and map each row with cursorToAssetMobileUrl, which relies on
 * the table's column order.
 */
package com.ixvafen.autofiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvafen.autofiller.model.AssetMobileUrl;
import com.ixvafen.autofiller.rest.AssetMobileUrlDTO;

import java.util.ArrayList;
import java.util.List;

public class AssetMobileUrlDAO {
    public static final String REGEX_KEY = "internal.ixvafen.com/regex";
    public static final String REGEX_FALLBACK_VALUE =  ".*(login|logon|signin|session\\/new).*";
    
    
    private static final String TAG = AssetMobileUrlDAO.class.getSimpleName();
    /**
     * Null until open() is called; isOpened() reports whether it can be used.
     */
    private SQLiteDatabase database;
    private AssetMobileUrlDBHelper dbHelper;
    /**
     * This order matches SQL_CREATE, so the positional reads in cursorToAssetMobileUrl (0 for id
     * through 5 for form type) work for both this projection and the SELECT * queries.
     */
    private String[] allColumns = { AssetMobileUrlDBHelper.SS_COL_ID, AssetMobileUrlDBHelper.SS_COL_ASSET_NAME,
            AssetMobileUrlDBHelper.SS_COL_URL, AssetMobileUrlDBHelper.SS_COL_CREATION_TIME,
            AssetMobileUrlDBHelper.SS_COL_JSON_NOTE,  AssetMobileUrlDBHelper.SS_COL_FORM_TYPE };

    private static final String SQL_FIND_WHERE_ASSETNAME = "SELECT * FROM "
        + AssetMobileUrlDBHelper.SS_TABLE_NAME + " WHERE "
        + AssetMobileUrlDBHelper.SS_COL_ASSET_NAME + " = ?";

    private static final String SQL_FIND_URL_COUNT = "SELECT COUNT(*) FROM "
        + AssetMobileUrlDBHelper.SS_TABLE_NAME;

    private static final String SQL_FIND_WHERE_URL_LIKE = "SELECT * FROM "
        + AssetMobileUrlDBHelper.SS_TABLE_NAME + " WHERE "
        + AssetMobileUrlDBHelper.SS_COL_URL + " LIKE ?";
    /**
     * Matches rows whose form_type contains ASSET anywhere and whose url matches the bound
     * pattern; SQLite's LIKE ignores case for ASCII letters.
     */
    private static final String SQL_FIND_ASSET_WHERE_URL_LIKE = "SELECT * FROM "
            + AssetMobileUrlDBHelper.SS_TABLE_NAME + " WHERE "
            + AssetMobileUrlDBHelper.SS_COL_FORM_TYPE + " LIKE '%ASSET%' AND " + AssetMobileUrlDBHelper.SS_COL_URL + " LIKE ?";
        
    


    public AssetMobileUrlDAO(Context context) {
        dbHelper = new AssetMobileUrlDBHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }
    
    public boolean isOpened(){
    	// False both before open() has ever run and after the connection has been closed.
    	if(database==null||database.isOpen()==false){
    		return false;
    	}
    	return true;
    }

    public void close() {
        // Closing the helper closes the database it handed out, so open() must run again before
        // further queries.
        dbHelper.close();
    }

    /**
     * Inserts the given asset mobile url and retrieves the inserted row.
     * @param assetMobileUrlDTO the asset mobile url to insert in the database
     * @return the inserted row
     */
    public AssetMobileUrl create(AssetMobileUrlDTO assetMobileUrlDTO) {
        return create(assetMobileUrlDTO.getAssetName(),
                assetMobileUrlDTO.getUrl(), assetMobileUrlDTO.getCreationTime(),
                assetMobileUrlDTO.getJsonNote(), assetMobileUrlDTO.getFormTypes());
    }

    /**
     * Creates an asset mobile url in the repository
     * @param assetName The asset name
     * @param url the asset url link
     * @param creationTime  The time the asset was created
     * @param jsonNote the full Json defition of the asset
     * @param formTypes the form types of the asset
     * @return the inserted AssetMobileUrl object
     */
    public AssetMobileUrl create(String assetName,
            String url,
            Long creationTime,
            String jsonNote,
            String formTypes) {
        ContentValues values = new ContentValues();
        values.put(AssetMobileUrlDBHelper.SS_COL_ASSET_NAME, assetName);
        values.put(AssetMobileUrlDBHelper.SS_COL_URL, url);
        values.put(AssetMobileUrlDBHelper.SS_COL_CREATION_TIME, creationTime);
        values.put(AssetMobileUrlDBHelper.SS_COL_JSON_NOTE, jsonNote);
        values.put(AssetMobileUrlDBHelper.SS_COL_FORM_TYPE, formTypes);
        // insert returns the new row id, or -1 if the row was not written, for example when asset
        // name, url or creation time is null and breaks a NOT NULL column.
        long insertId = database.insert(AssetMobileUrlDBHelper.SS_TABLE_NAME, null, values);
        // Make sure to close the cursor
        Cursor cursor = database.query(AssetMobileUrlDBHelper.SS_TABLE_NAME, allColumns,
                AssetMobileUrlDBHelper.SS_COL_ID + " = " + insertId, null, null, null, null);
        // Re-reading by id returns the row as stored, including its generated id; when insertId is
        // -1 no row matches and null is returned.
        AssetMobileUrl newAsset = cursor.moveToFirst() ? cursorToAssetMobileUrl(cursor) : null;
        cursor.close();
        return newAsset;
    }

    /**
     * Updates the database with the given list of asset mobile url.

     * This will clear the current database and replace its content.
     */
    public void updateUrlDBTransaction(List<AssetMobileUrlDTO> assetUrlMobileDTOs){
        // The delete and the inserts share one transaction: if any step throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back and the old rows stay.
        database.beginTransaction();
        try{
            // Clean up the DB
            database.delete(AssetMobileUrlDBHelper.SS_TABLE_NAME, "1", new String[0]);

            // The "1" where clause above is true for every row, so the table is empty here; an
            // empty list leaves it empty, and duplicate entries each become their own row with a
            // new id.
            for (AssetMobileUrlDTO assetMobileUrlDTO : assetUrlMobileDTOs) {
                // Create the asset without creating a new cursor
                String assetName = assetMobileUrlDTO.getAssetName();
                String url = assetMobileUrlDTO.getUrl();
                Long creationTime = assetMobileUrlDTO.getCreationTime();
                String jsonNote = assetMobileUrlDTO.getJsonNote();
                String formType = assetMobileUrlDTO.getFormTypes();
                ContentValues values = new ContentValues();
                values.put(AssetMobileUrlDBHelper.SS_COL_ASSET_NAME, assetName);
                values.put(AssetMobileUrlDBHelper.SS_COL_URL, url);
                values.put(AssetMobileUrlDBHelper.SS_COL_CREATION_TIME, creationTime);
                values.put(AssetMobileUrlDBHelper.SS_COL_JSON_NOTE, jsonNote);
                values.put(AssetMobileUrlDBHelper.SS_COL_FORM_TYPE, formType);
                // A row that breaks a NOT NULL constraint makes insert return -1 instead of
                // throwing, so that entry is skipped and the rest still commit.
                database.insert(AssetMobileUrlDBHelper.SS_TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAll() {
        // The "1" where clause matches every row, removing all records outside any transaction.
        database.delete(AssetMobileUrlDBHelper.SS_TABLE_NAME, "1", new String[0]);
    }

    public  void deleteWithId(long id){
        // The id is bound as text; the integer affinity of _id makes "7" match the row whose _id
        // is 7.
        database.delete(AssetMobileUrlDBHelper.SS_TABLE_NAME, AssetMobileUrlDBHelper.SS_COL_ID+ " = ?", new String[] {String.valueOf(id)});
    }
    /**
     * Fetches the number of AssetMobileUrl
     * @return the number of elements in the assetmobileurl table
     */
    public long findUrlCount() {
        // Returns -1 when the count query fails.
        return executeCountQuery(SQL_FIND_URL_COUNT,
            new String[0]);
    }

    public List<AssetMobileUrl> findAllUrlsForAssetName(String assetName){
        // Exact match on asset name using SQLite's default case-sensitive comparison; returns an
        // empty list rather than null when nothing matches.
        return executeQuery(SQL_FIND_WHERE_ASSETNAME, new String[] {assetName});
    }
    
    
    /*
     * Checks the database for assets whose url contains the given hostname.
     * Only returns assets of the "ASSET" form type, or null if none match.
     */
    public List<AssetMobileUrl> findLoginAssetMobileWithHostName(String hostname) {
    	// The format wraps the hostname in % wildcards, so "example.com" becomes "%example.com%"
    	// and matches any url containing it.
    	String argToSearch = String.format("%%%s%%", hostname);
    	List<AssetMobileUrl> results = executeQuery(SQL_FIND_ASSET_WHERE_URL_LIKE, new String[] { argToSearch });

        // Unlike findAllUrlsForAssetName, no match yields null, so callers must check for null
        // rather than for an empty list.
        if (results == null || results.isEmpty()) {
            return null;
        }
        return results;
    }
    
    public List<AssetMobileUrl> findAssetMobileWithHostName(String hostname) {
    	String argToSearch = String.format("%%%s%%", hostname);
    	// Same search as the login lookup but without the form type filter.
    	List<AssetMobileUrl> results = executeQuery(SQL_FIND_WHERE_URL_LIKE, new String[] { argToSearch });

        if (results == null || results.isEmpty()) {
            return null;
        }
        return results;
    }

    private List<AssetMobileUrl> executeQuery(String query, String[] searchArgs) {
        List<AssetMobileUrl> aMobileUrls = new ArrayList<AssetMobileUrl>();
        try {
            // Any exception ends the loop early, and the rows read so far (possibly none) are
            // returned.
            Cursor cursor = database.rawQuery(query, searchArgs);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AssetMobileUrl aMobileUrl = cursorToAssetMobileUrl(cursor);
                aMobileUrls.add(aMobileUrl);
                cursor.moveToNext();
            }
            // close the cursor
            cursor.close();
        } catch (Exception err) {
        	
        }
        return aMobileUrls;
    }
    
    
    private long executeCountQuery(String query, String[] searchArgs) {
        // Stays -1 if the query throws before a count is read.
        long count = -1;
        try {
            Cursor cursor = database.rawQuery(query, searchArgs);
            cursor.moveToFirst();
            count = cursor.getLong(0);
            // close the cursor
            cursor.close();
        } catch (Exception err) {
        	
        }
        return count;
    }
    
    
    private AssetMobileUrl cursorToAssetMobileUrl(Cursor cursor) {
        AssetMobileUrl aMobileUrl = new AssetMobileUrl();
        // Positions 0 to 5 follow the table's column order; changing SQL_CREATE or allColumns
        // requires changing these reads.
        aMobileUrl.setId(cursor.getLong(0));
        aMobileUrl.setAssetName(cursor.getString(1));
        aMobileUrl.setUrl(cursor.getString(2));
        aMobileUrl.setCreationTime(cursor.getLong(3));
        aMobileUrl.setJsonNote(cursor.getString(4));
        aMobileUrl.setFormType(cursor.getString(5));
        return aMobileUrl;
    }

}
