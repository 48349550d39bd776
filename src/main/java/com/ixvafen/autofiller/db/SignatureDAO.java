/*
 * Stores and reads app signature records in the single SIGNATURE table, taking a
 * SignatureDatabaseHelper for every database call. getSignatureContentValue turns an AppSignature
 * into column values for insert and update, and extractSignature rebuilds one from a cursor row by
 * column position, so the index constants must stay in step with SQL_CREATE.
 * updateSignatureIfPossible finds a matching row, widens its orientation, language, resolution and
 * revision flag with the new values, and writes it back only when one of them changed. The tag
 * methods set the priority column to READY, MACRO or SENT, and getAllReadySignatures reads back
 * the rows tagged READY.
 */
package com.ixvafen.autofiller.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvafen.autofiller.model.AppSignature;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to do some custom queries and extract needed data.
 */
public class SignatureDAO {
    private static final String TAG = SignatureDAO.class.getSimpleName();

    /**
     * Returns only the id of rows that match all six identity columns and are not flagged for
     * detailed revision; a NULL flag counts as not flagged.
     */
    private static final String SQL_FIND_SIGNATURE = "SELECT id FROM SIGNATURE WHERE package_name= ? AND version_name= ? AND version_code= ? AND developer = ? AND signature_hash = ? AND length_signature = ? AND (requires_detailed_revision IS NULL OR requires_detailed_revision = 0)";

    /**
     * Same filter as SQL_FIND_SIGNATURE but selecting every column, so extractSignature can read
     * the matched row by position.
     */
    private static final String SQL_FETCH_SIGNATURES = "SELECT * FROM SIGNATURE WHERE package_name= ? AND version_name= ? AND version_code= ? AND developer = ? AND signature_hash = ? AND length_signature = ? AND (requires_detailed_revision IS NULL OR requires_detailed_revision = 0)";

    /**
     * Matches on the hash alone, ignoring version, developer and the revision flag.
     */
    private static final String SQL_FIND_SIGNATURE_HASH = "SELECT * FROM SIGNATURE WHERE signature_hash = ?";

    private static final String SQL_FIND_PACKAGE_NAME = "SELECT * FROM SIGNATURE WHERE package_name = ?";

    private static final String TABLE_NAME = "SIGNATURE";

    private static final String COL_NAME_ID = "id";

    private static final String COL_NAME_VERSION_CODE = "version_code";

    private static final String COL_NAME_VERSION_NAME = "version_name";

    private static final String COL_NAME_PACKAGE_NAME = "package_name";

    private static final String COL_NAME_DEVELOPER = "developer";

    private static final String COL_NAME_CLASS_NAME = "class_name";

    private static final String COL_NAME_ORIENTATION = "orientation";

    private static final String COL_NAME_LANGUAGE = "language";

    private static final String COL_NAME_RESOLUTION = "resolution";

    private static final String COL_NAME_HASH_SIGNATURE = "signature_hash";

    private static final String COL_NAME_FULL_CONTENT = "full_content";

    private static final String COL_NAME_REDUCED_CONTENT = "reduced_content";

    private static final String COL_NAME_LENGTH_SIGNATURE = "length_signature";

    /**
     * The READY, MACRO and SENT tag values are stored in the priority column named here.
     */
    private static final String COL_NAME_TAG = "priority";

    private static final String COL_NAME_FORM_TYPES = "form_types";

    private static final String COL_NAME_DOMAIN_NAME = "asset_name";

    /**
     * Rows with a non-zero value in this column are left out of SQL_FIND_SIGNATURE and
     * SQL_FETCH_SIGNATURES.
     */
    private static final String COL_NAME_REQUIRES_DETAILED_REVISION = "requires_detailed_revision";

    private static final String COL_NAME_ALERTS = "alerts";

    /**
     * Positions of columns in a SELECT * row; they follow the column order of SQL_CREATE, not the
     * order of the name constants above, so reordering SQL_CREATE means updating them.
     */
    private static final int COL_INDEX_ID = 0;

    private static final int COL_INDEX_VERSION_NAME = 1;

    private static final int COL_INDEX_VERSION_CODE = 2;

    private static final int COL_INDEX_PACKAGE_NAME = 3;

    private static final int COL_INDEX_CLASS_NAME = 4;

    private static final int COL_INDEX_DEVELOPER = 5;

    private static final int COL_INDEX_ORIENTATION = 6;

    private static final int COL_INDEX_LANGUAGE = 7;

    private static final int COL_INDEX_RESOLUTION = 8;

    private static final int COL_INDEX_HASH_SIGNATURE = 9;

    private static final int COL_INDEX_FULL_CONTENT = 10;

    private static final int COL_INDEX_REDUCED_CONTENT = 11;

    private static final int COL_INDEX_LENGTH_SIGNATURE = 12;

    private static final int COL_INDEX_TAG = 13;

    private static final int COL_INDEX_FORM_TYPES = 14;

    private static final int COL_INDEX_DOMAIN_NAME = 15;

    private static final int COL_INDEX_REQUIRES_DETAILED_REVISION = 16;

    private static final int COL_INDEX_ALERTS = 17;

    /**
     * Values written to the priority column by the tag methods; getAllReadySignatures selects rows
     * by TAG_READY.
     */
    public static final String TAG_READY = "READY";
    public static final String TAG_MACRO = "MACRO";
    public static final String TAG_SENT = "SENT";

    /**
     * Only the columns from priority onward accept NULL, and the revision flag is declared BOOL
     * but read back as an integer, with NULL and 0 both meaning false.
     */
    public static final String SQL_CREATE = "CREATE TABLE "+TABLE_NAME+" (" +
            COL_NAME_ID+" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            COL_NAME_VERSION_CODE+" INTEGER NOT NULL," +
            COL_NAME_VERSION_NAME+" TEXT NOT NULL," +
            COL_NAME_PACKAGE_NAME+" TEXT NOT NULL," +
            COL_NAME_CLASS_NAME+" TEXT NOT NULL," +
            COL_NAME_DEVELOPER+" TEXT NOT NULL," +
            COL_NAME_ORIENTATION+" INTEGER NOT NULL," +
            COL_NAME_LANGUAGE+" TEXT NOT NULL," +
            COL_NAME_RESOLUTION+" TEXT NOT NULL," +
            COL_NAME_HASH_SIGNATURE+" TEXT NOT NULL," +
            COL_NAME_FULL_CONTENT+" TEXT NOT NULL," +
            COL_NAME_REDUCED_CONTENT+" TEXT NOT NULL ," +
            COL_NAME_LENGTH_SIGNATURE+" TEXT NOT NULL ," +
            COL_NAME_TAG+" TEXT ," +
            COL_NAME_FORM_TYPES+" TEXT ," +
            COL_NAME_DOMAIN_NAME+" TEXT ," +
            COL_NAME_REQUIRES_DETAILED_REVISION+" BOOL , " +
            COL_NAME_ALERTS+" TEXT"+" );";

    public static void update(SignatureDatabaseHelper helper, AppSignature signature) {
        // The row is chosen by the signature's id alone and every column except id is overwritten;
        // a null id gives the clause id = null, which SQL never treats as true, so no row changes.
        helper.getDatabase().update(TABLE_NAME, getSignatureContentValue(signature),COL_NAME_ID + " = "+ signature.getId(),null);

    }

    /**
     * Builds the column values shared by insert and update, leaving out id so SQLite assigns it on
     * insert and update keeps the existing one.
     */
    private static ContentValues getSignatureContentValue(AppSignature signature){
        ContentValues values = new ContentValues();
        values.put(COL_NAME_VERSION_CODE, signature.getVersionCode());
        values.put(COL_NAME_VERSION_NAME, signature.getVersionName());
        values.put(COL_NAME_PACKAGE_NAME, signature.getPackageName());
        values.put(COL_NAME_CLASS_NAME, signature.getClassName());
        values.put(COL_NAME_DEVELOPER, signature.getSignedDeveloper());
        values.put(COL_NAME_ORIENTATION, signature.getOrientation());
        values.put(COL_NAME_LANGUAGE, signature.getLanguage());
        values.put(COL_NAME_RESOLUTION, signature.getResolution());
        values.put(COL_NAME_HASH_SIGNATURE, signature.getSignatureHash());
        values.put(COL_NAME_FULL_CONTENT, signature.getFullContent());
        values.put(COL_NAME_REDUCED_CONTENT, signature.getReducedContent());
        values.put(COL_NAME_LENGTH_SIGNATURE, signature.getLengthSignature());
        values.put(COL_NAME_FORM_TYPES, signature.getFormTypeAsJson());
        values.put(COL_NAME_DOMAIN_NAME, signature.getDomainName());
        // A missing flag is stored as true: null gives true, false gives false, so a signature
        // with no flag is excluded from the lookups that need the flag to be NULL or 0.
        values.put(COL_NAME_REQUIRES_DETAILED_REVISION, signature.requiresDetailedRevision()==null||signature.requiresDetailedRevision());
        values.put(COL_NAME_TAG, signature.getTag());
        values.put(COL_NAME_ALERTS,signature.getAlerts());

        return values;
    }
    public static Long insert(SignatureDatabaseHelper helper, AppSignature signature) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, boxed into
        // the Long returned here.
        Long id = helper.getDatabase().insert(TABLE_NAME, null, getSignatureContentValue(signature));

        return id;
    }

    /**
     * Returns null when the cursor is null or not positioned on a row, so callers must move the
     * cursor onto a row first.
     */
    public static AppSignature extractSignature(Cursor cursor) {
        AppSignature signature = null;
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            signature = new AppSignature();
            signature.setId(cursor.getLong(COL_INDEX_ID));
            // version_code is the second column of the table and version_name the third
            signature.setVersionCode(cursor.getInt(COL_INDEX_VERSION_NAME));
            signature.setVersionName(cursor.getString(COL_INDEX_VERSION_CODE));
            signature.setPackageName(cursor.getString(COL_INDEX_PACKAGE_NAME));
            signature.setClassName(cursor.getString(COL_INDEX_CLASS_NAME));
            signature.setSignedDeveloper(cursor.getString(COL_INDEX_DEVELOPER));
            signature.setOrientation(cursor.getInt(COL_INDEX_ORIENTATION));
            signature.setLanguage(cursor.getString(COL_INDEX_LANGUAGE));
            signature.setResolution(cursor.getInt(COL_INDEX_RESOLUTION));
            signature.setSignatureHash(cursor.getString(COL_INDEX_HASH_SIGNATURE));
            signature.setFullContent(cursor.getString(COL_INDEX_FULL_CONTENT));
            signature.setReducedContent(cursor.getString(COL_INDEX_REDUCED_CONTENT));
            signature.setFormType(cursor.getString(COL_INDEX_FORM_TYPES));
            signature.setDomainName(cursor.getString(COL_INDEX_DOMAIN_NAME));
            signature.setAlerts(cursor.getString(COL_INDEX_ALERTS));
            // A NULL column maps to false here, unlike getSignatureContentValue, which writes a
            // missing flag as true.
            signature.setRequiresDetailedRevision(
                    !cursor.isNull(COL_INDEX_REQUIRES_DETAILED_REVISION)&& cursor.getInt(COL_INDEX_REQUIRES_DETAILED_REVISION) != 0);
            signature.setTag(cursor.getString(COL_INDEX_TAG));
        }
        return signature;
    }

    /**
     * Merges the given signature into a matching stored one, updating it when something changed.
     *
     * @return The id of the stored signature, or null if none matches
     */
    public static Long updateSignatureIfPossible(SignatureDatabaseHelper helper,AppSignature signature) {
        Long id = null;
        boolean found = false;
        Cursor cursor = null;
        try {
            // A null version code, hash or length makes toString throw; the catch below then
            // returns null without writing anything.
            cursor = helper.getDatabase().rawQuery(SQL_FETCH_SIGNATURES,
                    new String[]{signature.getPackageName(), signature.getVersionName(), signature.getVersionCode().toString(), signature.getSignedDeveloper(), signature.getSignatureHash().toString(), signature.getLengthSignature().toString()});
            if (cursor.moveToFirst()) {
                // found starts true on a hit and is reset by each check that changes the stored
                // copy, so at the end it means the row needs no write.
                found = true;
                AppSignature appSignature = extractSignature(cursor);
                // Orientations are merged as bit flags: a stored 1 and a new 2 become 3.
                if (appSignature.getOrientation() != signature.getOrientation()) {
                    appSignature.setOrientation(appSignature.getOrientation() | signature.getOrientation());
                    found = false;
                }
                // Language is checked as a substring of the stored text, so a stored value that
                // already contains the new one counts as covering it.
                if (!appSignature.getLanguage().contains(signature.getLanguage())) {
                    appSignature.addLanguage(signature.getLanguage());
                    found = false;
                }
                // Resolution is treated as a bit set: stored 3 and new 4 give 3 & 4 = 0, which
                // differs from 4, so the new bits are added; a new 1 gives 3 & 1 = 1 and nothing
                // changes.
                if ((appSignature.getResolution() & signature.getResolution()) != signature.getResolution()) {
                    appSignature.addResolution(signature.getResolution());
                    found = false;
                }
                // The new flag is copied onto the stored row; once a true flag is written, the row
                // no longer matches SQL_FETCH_SIGNATURES.
                if(appSignature.requiresDetailedRevision() !=signature.requiresDetailedRevision()){
                    appSignature.setRequiresDetailedRevision(signature.requiresDetailedRevision());
                    found = false;
                }
                if(!found){
                    // Only a changed row is written back, and update rewrites every column from
                    // the merged copy.
                    update(helper,appSignature);
                }
                // The stored id is returned whether or not a write happened, so callers can tell a
                // match from no match by null.
                id = (appSignature.getId());

            }
        } catch (Exception e) {
            // lookup failures leave the id null
        } finally {
            // Closed in finally so the cursor is released even when extraction or the update
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    public static boolean signatureExists(SignatureDatabaseHelper helper, AppSignature signature) {
        boolean found = false;
        try {
            Cursor cursor = helper.getDatabase().rawQuery(SQL_FIND_SIGNATURE,
                    new String[]{signature.getPackageName(), signature.getVersionName(), signature.getVersionCode() + "", signature.getSignedDeveloper(), signature.getSignatureHash() + "", signature.getLengthSignature() + ""});
            // moveToNext on a fresh cursor moves to the first row, so found is true exactly when
            // at least one row matched.
            found = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            found = false;
        }

        return found;
    }

    /**
     * Reports whether any row has this hash, whatever its other columns or revision flag.
     */
    private static boolean isSignatureHashSupported(SignatureDatabaseHelper helper, String signature) {
        boolean found = false;
        try {
            Cursor cursor = helper.getDatabase().rawQuery(SQL_FIND_SIGNATURE_HASH,
                    new String[]{signature});
            found = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {
            found = false;
        }

        return found;
    }

    /**
     * Returns the first row with this hash in the order SQLite yields them, or null when none
     * matches or the query fails.
     */
    private static AppSignature getSignatureByHash(SignatureDatabaseHelper helper, String signature) {
        AppSignature result = null;
        try {
            Cursor cursor = helper.getDatabase().rawQuery(SQL_FIND_SIGNATURE_HASH,
                    new String[]{signature});
            if(cursor.moveToNext()){
                result = extractSignature(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            // lookup failures leave the result null
        }

        return result;
    }


    /**
     * A null id makes toString throw inside the try, so it ends in the catch with a null result.
     */
    public static AppSignature getSignatureById(SignatureDatabaseHelper helper, Long id) {
        SQLiteDatabase db = helper.getDatabase();
        AppSignature result = null;
        try {

            // Passing null for the columns selects every column, which extractSignature needs for
            // its positional reads.
            Cursor cursor = db.query(TABLE_NAME, null, COL_NAME_ID+" =  ?", new String[]{id.toString()}, null, null, null);
            if (cursor.moveToFirst()) {
                result = extractSignature(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            // lookup failures leave the result null
        }
        return result;
    }


    /**
     * id must be non-null, since the comparison unboxes it before the try; negative ids such as -1
     * from a failed insert are skipped.
     */
    public static void tagSignatureAsSent(SignatureDatabaseHelper helper, Long id) {
        if(id>=0){
            try {
                getSignatureById(helper, id);
                // The id is a Long, so concatenation yields a plain number, and the tag text is
                // one of the fixed constants.
                helper.getDatabase().execSQL("UPDATE "+TABLE_NAME+" set "+COL_NAME_TAG+" ='"+TAG_SENT+"' where "+COL_NAME_ID+" = "+id+";");
            } catch (Exception e) {
                // tagging failures are ignored
            }
        }
    }

    /**
     * Same steps as tagSignatureAsSent, writing TAG_READY so getAllReadySignatures will pick the
     * row up.
     */
    private static void tagSignatureAsReady(SignatureDatabaseHelper helper,Long id) {
        if(id>=0){
            try {
                getSignatureById(helper, id);
                helper.getDatabase().execSQL("UPDATE "+TABLE_NAME+" set "+COL_NAME_TAG+" ='"+TAG_READY+"' where "+COL_NAME_ID+" = "+id+";");
            } catch (Exception e) {
                // tagging failures are ignored
            }
        }
    }

    /**
     * Same steps as tagSignatureAsSent, writing TAG_MACRO, which takes the row out of the READY
     * set.
     */
    public static void tagSignatureForMacro(SignatureDatabaseHelper helper, Long id) {
        if(id>=0){
            try {
                getSignatureById(helper, id);
                helper.getDatabase().execSQL("UPDATE "+TABLE_NAME+" set "+COL_NAME_TAG+" ='"+TAG_MACRO+"' where "+COL_NAME_ID+" = "+id+";");
            } catch (Exception e) {
                // tagging failures are ignored
            }
        }
    }
    /**
     * A null or empty package name returns false without querying.
     */
    private static boolean isPackageIncluded(SignatureDatabaseHelper helper, String pkgName) {
        boolean found = false;
        if (!TextUtils.isEmpty(pkgName)) {
            try {

                Cursor cursor = helper.getDatabase().rawQuery(SQL_FIND_PACKAGE_NAME,
                        new String[]{pkgName});
                found = cursor.moveToNext();
                cursor.close();
            } catch (Exception e) {
                found = false;
            }
        }
        return found;
    }

    /**
     * Rows are filtered by the priority column holding TAG_READY; if reading fails part way, the
     * signatures added so far are returned.
     */
    public static List<AppSignature> getAllReadySignatures(SignatureDatabaseHelper helper) {

        List<AppSignature> result = new ArrayList<AppSignature>();
        SQLiteDatabase db = helper.getDatabase();
        try {
            Cursor cursor = db.query(TABLE_NAME, null, COL_NAME_TAG+" ='"+TAG_READY+"'", null, null, null, null);
            while (cursor.moveToNext()) {
                // moveToNext has just placed the cursor on a row, so extractSignature returns a
                // non-null signature here.
                result.add(extractSignature(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            // signatures read so far are returned
        }
        return result;
    }

}
