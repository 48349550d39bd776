/*
 * Stores and queries app signature rows in the SQLite table that SimpleSignatureDBHelper defines.
 * open() must be called before anything else, because every read and write goes through the
 * database field it sets, and close() releases the helper. Rows are added through create(), either
 * one at a time or in batches inside updateSignatureDBTransaction. Reads use raw SQL, and
 * cursorToSignature maps each result row onto a SimpleSignature by column position. Count queries
 * drive the boolean support checks, while list queries filter by hash, developer, package and top
 * activity, and some keep only rows whose form types mention ASSET.
 */
package com.ixvafen.autofiller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvafen.autofiller.model.SimpleSignature;
import com.ixvafen.autofiller.rest.SignatureDTO;
import com.ixvafen.autofiller.rest.SignatureSearchDTO;

import java.util.ArrayList;
import java.util.List;

public class SimpleSignatureDAO {
	private static final String TAG = SimpleSignatureDAO.class.getSimpleName();
	/**
	 * LIKE '%ASSET%' matches ASSET anywhere in form_types, with or without quotes around it.
	 * SQLite's LIKE ignores ASCII case by default.
	 */
	private static final String SQL_FIND_LOGIN_SIGS_COUNT_SIGNATURE = "SELECT COUNT(*) FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + " = ? AND " + SimpleSignatureDBHelper.SS_COL_DEVELOPER + " = ? AND " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ? AND "+SimpleSignatureDBHelper.SS_COL_FORM_TYPES+" LIKE '%ASSET%'";
	private static final String SQL_FIND_SIGS_COUNT_SIGNATURE= "SELECT COUNT(*) FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + " = ? AND " + SimpleSignatureDBHelper.SS_COL_DEVELOPER + " = ? AND " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ?";
	private static final String SQL_FIND_SIGNATURE_COUNT = "SELECT COUNT(*) FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME;
	/**
	 * Sorting by version_code descending puts the newest version first in the returned list.
	 */
	private static final String SQL_FIND_SIGS_HASH = "SELECT * FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + " = ? ORDER BY " + SimpleSignatureDBHelper.SS_COL_VERSION_CODE +" DESC";
	private static final String SQL_FIND_SIGS_HASH_AND_DEVNAME_AND_PKGNAME= "SELECT * FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + " = ? AND " + SimpleSignatureDBHelper.SS_COL_DEVELOPER + " = ? AND " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ? ORDER BY " + SimpleSignatureDBHelper.SS_COL_VERSION_CODE +" DESC";
	private static final String SQL_FIND_SIGS_COUNT_HASH = "SELECT COUNT(*) FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + " = ?";

	private static final String SQL_FIND_SIGS_COUNT_PKG_NAME = "SELECT COUNT(*) FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ?";
	private static final String SQL_FIND_SIGS_PKG_NAME = "SELECT * FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ?";
	private static final String SQL_FIND_SIGS_PKG_NAME_AND_HASH = "SELECT * FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ? AND " + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + " = ? ";

    /**
     * The caller lowercases its argument, so comparing against LOWER(asset_name) makes the match
     * case-insensitive. DISTINCT returns each package name only once.
     */
    private static final String SQL_FIND_BY_ASSET_NAME = "SELECT DISTINCT " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME + " WHERE " + "LOWER(" + SimpleSignatureDBHelper.SS_COL_ASSET_NAME + ") = ?";

    /**
     * The projection leaves out _id, so DISTINCT merges rows that differ only in their id. These
     * rows must be read with cursorToSignature(cursor, false). Only quoted "ASSET" matches here: a
     * form_types value of ["ASSET"] matches, a bare ASSET does not.
     */
    private static final String SQL_FIND_LOGIN_SIGS_DEVNAME_PKGNAME_TOPACTIVITY = "SELECT DISTINCT " + SimpleSignatureDBHelper.SS_COL_VERSION_CODE + ", " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + ", "
            + SimpleSignatureDBHelper.SS_COL_ASSET_NAME + ", " + SimpleSignatureDBHelper.SS_COL_DEVELOPER + ", "
            + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + ", " + SimpleSignatureDBHelper.SS_COL_LENGTH_SIGNATURE + ", "
            + SimpleSignatureDBHelper.SS_COL_REDUCED_CONTENT + ", " + SimpleSignatureDBHelper.SS_COL_FORM_TYPES + ", " + SimpleSignatureDBHelper.SS_COL_TOP_ACTIVITY
            + " FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME +
            " WHERE " + SimpleSignatureDBHelper.SS_COL_DEVELOPER + " = ?" +
            " AND " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ?" +
            " AND " + SimpleSignatureDBHelper.SS_COL_TOP_ACTIVITY + " = ?" +
			" AND "+SimpleSignatureDBHelper.SS_COL_FORM_TYPES+" LIKE '%\"ASSET\"%'";

    /**
     * Same projection as the login query, but a row also qualifies when form_types contains the
     * quoted token "CREDIT_CARD".
     */
    private static final String SQL_FIND_SIGS_DEVNAME_PKGNAME_TOPACTIVITY = "SELECT DISTINCT " + SimpleSignatureDBHelper.SS_COL_VERSION_CODE + ", " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + ", "
            + SimpleSignatureDBHelper.SS_COL_ASSET_NAME + ", " + SimpleSignatureDBHelper.SS_COL_DEVELOPER + ", "
            + SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + ", " + SimpleSignatureDBHelper.SS_COL_LENGTH_SIGNATURE + ", "
            + SimpleSignatureDBHelper.SS_COL_REDUCED_CONTENT + ", " + SimpleSignatureDBHelper.SS_COL_FORM_TYPES + ", " + SimpleSignatureDBHelper.SS_COL_TOP_ACTIVITY
            + " FROM " + SimpleSignatureDBHelper.SS_TABLE_NAME +
            " WHERE " + SimpleSignatureDBHelper.SS_COL_DEVELOPER + " = ?" +
            " AND " + SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ?" +
            " AND " + SimpleSignatureDBHelper.SS_COL_TOP_ACTIVITY + " = ?" +
            " AND ( " + SimpleSignatureDBHelper.SS_COL_FORM_TYPES+" LIKE '%\"ASSET\"%'"+
            " OR  "+SimpleSignatureDBHelper.SS_COL_FORM_TYPES+" LIKE '%\"CREDIT_CARD\"%' )";


	/**
	 * Stays null until open() runs, so every query or write made before open() fails.
	 */
	private SQLiteDatabase database;
	private SimpleSignatureDBHelper dbHelper;
    /**
     * The order must match the positional reads in cursorToSignature: _id first, then the nine
     * data columns in schema order.
     */
    private String[] allColumns = {
            SimpleSignatureDBHelper.SS_COL_ID,
            SimpleSignatureDBHelper.SS_COL_VERSION_CODE,
            SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME,
            SimpleSignatureDBHelper.SS_COL_ASSET_NAME,
            SimpleSignatureDBHelper.SS_COL_DEVELOPER,
            SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH,
            SimpleSignatureDBHelper.SS_COL_LENGTH_SIGNATURE,
            SimpleSignatureDBHelper.SS_COL_REDUCED_CONTENT,
            SimpleSignatureDBHelper.SS_COL_FORM_TYPES,
            SimpleSignatureDBHelper.SS_COL_TOP_ACTIVITY};

	public SimpleSignatureDAO(Context context) {
		this.dbHelper = new SimpleSignatureDBHelper(context);
	}

	public void open() {
		// getWritableDatabase creates or upgrades the file through the helper's onCreate/onUpgrade
		// the first time it is needed.
		database = dbHelper.getWritableDatabase();
	}

    public boolean isOpened(){
        return database != null && database.isOpen();
    }

	public void close() {
		// This closes the helper's database, so isOpened() reports false afterwards.
		dbHelper.close();
	}

	public SimpleSignature create(SimpleSignature simpleSignature) {
		return create(simpleSignature.getVersionCode(), simpleSignature.getPackageName(), simpleSignature.getAssetName(), simpleSignature.getDeveloper(), simpleSignature.getSignatureHash(), simpleSignature.getLengthSignature(), simpleSignature.getReducedContent(), simpleSignature.getFormTypes(), simpleSignature.getTopActivity());
	}

	public SimpleSignature create(SignatureDTO signatureDTO) {
		// The DTO's class name is stored in the top_activity column.
		return create(signatureDTO.getVersionCode(), signatureDTO.getPackageName(), signatureDTO.getAssetName(), signatureDTO.getDeveloper(), signatureDTO.getSignatureHash(), signatureDTO.getLengthSignature(), signatureDTO.getReducedContent(), signatureDTO.getFormTypes(), signatureDTO.getClassName());
	}

	/**
	 * Inserts one row and reads it back by its new id, so the returned object carries the
	 * generated _id. insertOrThrow throws SQLException when a constraint fails, for example a null
	 * in any NOT NULL column, which covers every column except top_activity.
	 */
	public SimpleSignature create(Integer versionCode, String packageName, String assetName, String developer, String signatureHash, Integer lengthSignature, String reducedContent, String formTypes, String activityName) {
		ContentValues values = new ContentValues();
		values.put(SimpleSignatureDBHelper.SS_COL_VERSION_CODE, versionCode);
		values.put(SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME, packageName);
		values.put(SimpleSignatureDBHelper.SS_COL_ASSET_NAME, assetName);
		values.put(SimpleSignatureDBHelper.SS_COL_DEVELOPER, developer);
		values.put(SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH, signatureHash);
		values.put(SimpleSignatureDBHelper.SS_COL_LENGTH_SIGNATURE, lengthSignature);
		values.put(SimpleSignatureDBHelper.SS_COL_REDUCED_CONTENT, reducedContent);
		values.put(SimpleSignatureDBHelper.SS_COL_FORM_TYPES, formTypes);
        values.put(SimpleSignatureDBHelper.SS_COL_TOP_ACTIVITY, activityName);
		long insertId = database.insertOrThrow(SimpleSignatureDBHelper.SS_TABLE_NAME, null, values);
		// The id comes straight from insertOrThrow as a long, so putting it directly into the
		// selection string is enough to find exactly the row just written.
		Cursor cursor = database.query(SimpleSignatureDBHelper.SS_TABLE_NAME, allColumns, SimpleSignatureDBHelper.SS_COL_ID + " = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		SimpleSignature newSimpleSignature = cursorToSignature(cursor);
		cursor.close();
		return newSimpleSignature;
	}

	public void updateSignatureDBTransaction(List<SignatureDTO> signatureDTOs) {
		// Called with an empty delete list, so nothing is removed and only inserts happen, inside
		// one transaction.
		updateSignatureDBTransaction(new ArrayList<SignatureSearchDTO>(), signatureDTOs);
	}

	/**
	 * Deletes run before inserts, so a package that is in both lists ends up with only its new
	 * rows. If any delete or insert throws, setTransactionSuccessful is skipped and endTransaction
	 * rolls back every change made in this call.
	 */
	public void updateSignatureDBTransaction(List<SignatureSearchDTO> signaturesToDelete, List<SignatureDTO> signaturesToAdd) {
		database.beginTransaction();
		try {
			for (SignatureSearchDTO signatureSearchDTO : signaturesToDelete) {
				deleteSignatureWithPackageName(signatureSearchDTO.getPackageName());
			}

			for (SignatureDTO signatureDTO : signaturesToAdd) {
				SimpleSignature simpleSignature = SimpleSignature.buildFromDTO(signatureDTO);
				create(simpleSignature);
			}
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}

	public void openTransaction() {
		// Pairs with closeTransaction. Writes made in between, such as updateSignature, commit or
		// roll back together.
		database.beginTransaction();
	}

	/**
	 * Replaces every stored row for the DTO's package with a single row built from the DTO. A null
	 * DTO does nothing. Outside a transaction, the delete and the insert commit separately.
	 */
	public void updateSignature(SignatureDTO signatureDTO) {
		if (signatureDTO != null) {
			deleteSignatureWithPackageName(signatureDTO.getPackageName());
			SimpleSignature simpleSignature = SimpleSignature.buildFromDTO(signatureDTO);
			create(simpleSignature);
		}
	}

	public void closeTransaction(boolean success) {
		// Passing false skips setTransactionSuccessful, so endTransaction rolls back everything
		// done since openTransaction.
		if (success) {
			database.setTransactionSuccessful();
		}
		database.endTransaction();
	}

	public void deleteAll() {
		// The where clause "1" is true for every row, so the whole table is emptied while the
		// table itself stays.
		database.delete(SimpleSignatureDBHelper.SS_TABLE_NAME, "1", new String[] {});
	}

	public void deleteSignatureWithId(long id) {
		database.delete(SimpleSignatureDBHelper.SS_TABLE_NAME, SimpleSignatureDBHelper.SS_COL_ID + " = ?", new String[] { String.valueOf(id) });
	}

	@Deprecated
	public void deleteSignatureWithHash(String hash) {
		database.delete(SimpleSignatureDBHelper.SS_TABLE_NAME, SimpleSignatureDBHelper.SS_COL_SIGNATURE_HASH + " = ?", new String[] { hash });
	}

	public void deleteSignatureWithPackageName(String packageName) {
		// Removes every row for the package, whatever its hash, developer or version.
		database.delete(SimpleSignatureDBHelper.SS_TABLE_NAME, SimpleSignatureDBHelper.SS_COL_PACKAGE_NAME + " = ?", new String[] { packageName });
	}

	public List<SimpleSignature> findAllSimpleSignatures(String packageName) {
		String query = SQL_FIND_SIGS_PKG_NAME;
		String[] selectionArgs = { packageName };
		return executeSimpleSignaturesQuery(query, selectionArgs);
	}

	@Deprecated
	public List<SimpleSignature> findAllSimpleSignatures(String packageName, String signatureHash) {
		String query = SQL_FIND_SIGS_PKG_NAME_AND_HASH;
		String[] selectionArgs = { packageName, signatureHash };
		return executeSimpleSignaturesQuery(query, selectionArgs);
	}

	@Deprecated
	public List<SimpleSignature> getSignatureByHash(String hash) {
		String query = SQL_FIND_SIGS_HASH;
		String[] selectionArgs = { hash };
		return executeSimpleSignaturesQuery(query, selectionArgs);
	}

	public List<SimpleSignature> getSignatureByDevPackageHash(final String hash, final String devName, final String pkgName) {
		String query = SQL_FIND_SIGS_HASH_AND_DEVNAME_AND_PKGNAME;
		String[] selectionArgs = { hash, devName, pkgName };
		return executeSimpleSignaturesQuery(query, selectionArgs);
	}

	/**
	 * Shared by the list lookups. It maps every column including _id, so the query must select all
	 * table columns in schema order. A query that throws partway returns the rows read before the
	 * failure, possibly an empty list.
	 */
	private List<SimpleSignature> executeSimpleSignaturesQuery(final String query, final String[] selectionArgs) {
		List<SimpleSignature> simpleSignatures = new ArrayList<SimpleSignature>();
		try {
			Cursor cursor = database.rawQuery(query, selectionArgs);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SimpleSignature simpleSignature = cursorToSignature(cursor);
				simpleSignatures.add(simpleSignature);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e) {
			// a failed query yields the signatures read so far
		}
		return simpleSignatures;
	}

	public long findSignatureCount() {
		String query = SQL_FIND_SIGNATURE_COUNT;
		String[] selectionArgs = {};
		// Returns -1 if the query fails, which callers can tell apart from an empty table's 0.
		return executeSimpleSignaturesCountQuery(query, selectionArgs);
	}

	public boolean isPackageIncluded(String packageName) {
		// A null name is rejected up front rather than bound into the query. A failed count gives
		// -1, so the result is false.
		if (packageName == null) {
			throw new IllegalArgumentException("Argument 'packageName' was null.");
		}
		String query = SQL_FIND_SIGS_COUNT_PKG_NAME;
		String[] selectionArgs = { packageName };
		return executeSimpleSignaturesCountQuery(query, selectionArgs) > 0;
	}

	@Deprecated
	public boolean isSignatureHashSupported(String hash) {
		if (hash == null) {
			throw new IllegalArgumentException("Argument 'hash' was null.");
		}
		String query = SQL_FIND_SIGS_COUNT_HASH;
		String[] selectionArgs = { hash };
		return executeSimpleSignaturesCountQuery(query, selectionArgs) > 0;
	}

	public boolean isSignatureSupported(SimpleSignature sig) {
		if (sig == null) {
			throw new IllegalArgumentException("Argument 'signature' was null.");
		}
		// A match needs hash, developer and package to agree on the same row.
		String query = SQL_FIND_SIGS_COUNT_SIGNATURE;
		String[] selectionArgs = { sig.getSignatureHash(), sig.getDeveloper(), sig.getPackageName() };
		return executeSimpleSignaturesCountQuery(query, selectionArgs) > 0;
	}

    public boolean isLoginSignatureSupported(SimpleSignature sig) {
        if (sig == null) {
            throw new IllegalArgumentException("Argument 'signature' was null.");
        }
        // Same three-way match as isSignatureSupported, but the row's form_types must also contain
        // ASSET.
        String query = SQL_FIND_LOGIN_SIGS_COUNT_SIGNATURE;
        String[] selectionArgs = { sig.getSignatureHash(), sig.getDeveloper(), sig.getPackageName() };
        return executeSimpleSignaturesCountQuery(query, selectionArgs) > 0;
    }

	private long executeSimpleSignaturesCountQuery(String query, String[] selectionArgs) {
		// -1 marks a failed query. The boolean checks treat it the same as zero with "> 0".
		long rowCount = -1;
		try {
			Cursor cursor = database.rawQuery(query, selectionArgs);
			cursor.moveToFirst();
			// COUNT(*) returns exactly one row, so column 0 of the first row holds the count.
			rowCount = cursor.getLong(0);
			cursor.close();
		}
		catch (Exception e) {
			// a failed query leaves the count at -1
		}
		return rowCount;
	}

	@Deprecated
	public List<SimpleSignature> findAllSimpleSignatures() {
		List<SimpleSignature> simpleSignatures = new ArrayList<SimpleSignature>();

		Cursor cursor = database.query(SimpleSignatureDBHelper.SS_TABLE_NAME,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SimpleSignature simpleSignature = cursorToSignature(cursor);
			simpleSignatures.add(simpleSignature);
			cursor.moveToNext();
		}
		cursor.close();
		return simpleSignatures;
	}

	private SimpleSignature cursorToSignature(Cursor cursor) {
       return cursorToSignature(cursor, true);
    }

    /**
     * Reads columns by position, so the projection must follow allColumns order. With includesId,
     * version_code is read from index 1; without it, from index 0, and every later index shifts
     * down by one.
     */
    private SimpleSignature cursorToSignature(Cursor cursor, boolean includesId) {
		SimpleSignature simpleSignature = new SimpleSignature();
        int nextIndex = 0;
        if (includesId) {
            simpleSignature.setId(cursor.getLong(nextIndex++));
        }

        simpleSignature.setVersionCode(cursor.getInt(nextIndex++));
        simpleSignature.setPackageName(cursor.getString(nextIndex++));
        simpleSignature.setAssetName(cursor.getString(nextIndex++));
        simpleSignature.setDeveloper(cursor.getString(nextIndex++));
        simpleSignature.setSignatureHash(cursor.getString(nextIndex++));
        simpleSignature.setLengthSignature(cursor.getInt(nextIndex++));
        simpleSignature.setReducedContent(cursor.getString(nextIndex++));
        simpleSignature.setFormTypes(cursor.getString(nextIndex++));
        simpleSignature.setTopActivity(cursor.getString(nextIndex++));
		return simpleSignature;
	}

    /**
     * Returns the package for the first matching row, or null when the domain is null or empty,
     * nothing matches, or the query throws. Lowercasing the argument lets "Foo.Com" match a stored
     * "foo.com". If several packages share an asset name, the one SQLite returns first wins.
     */
    public String findPackageNameForDomain(String domainName) {
        String result = null;
        try {
            if (!TextUtils.isEmpty(domainName)) {
                String query = SQL_FIND_BY_ASSET_NAME;
                String[] selectionArgs = {domainName.toLowerCase()};
                Cursor listCursor = database.rawQuery(query, selectionArgs);
                if (listCursor.moveToFirst()) {
                    result = listCursor.getString(0);
                }
                listCursor.close();
            }
		}
		catch (Exception e) {
			// a failed query yields no package name
		}
        return result;
    }

    /**
     * Returns rows for the developer, package and activity whose form types include ASSET or
     * CREDIT_CARD. These rows have no id set.
     */
    public List<SimpleSignature> getSignaturesByDevAppActivity(String developerName, String packageName, String topActivity) {
        List<SimpleSignature> simpleSignatures = new ArrayList<SimpleSignature>();
        try {
            String query = SQL_FIND_SIGS_DEVNAME_PKGNAME_TOPACTIVITY;
            String[] selectionArgs = {developerName, packageName, topActivity};
            Cursor listCursor = database.rawQuery(query, selectionArgs);
            listCursor.moveToFirst();
            while (!listCursor.isAfterLast()) {
                SimpleSignature simpleSignature = cursorToSignature(listCursor, false);
                simpleSignatures.add(simpleSignature);
                listCursor.moveToNext();
            }
            listCursor.close();
        }
        catch (Exception e) {
            // a failed query yields the signatures read so far
        }
        return simpleSignatures;
    }

    /**
     * Like getSignaturesByDevAppActivity, but keeps only rows whose form types include ASSET.
     */
    public List<SimpleSignature> getLoginSignaturesByDevAppActivity(String developerName, String packageName, String topActivity) {
        List<SimpleSignature> simpleSignatures = new ArrayList<SimpleSignature>();
        try {
            String query = SQL_FIND_LOGIN_SIGS_DEVNAME_PKGNAME_TOPACTIVITY;
            String[] selectionArgs = {developerName, packageName, topActivity};
            Cursor listCursor = database.rawQuery(query, selectionArgs);
            listCursor.moveToFirst();
            while (!listCursor.isAfterLast()) {
                SimpleSignature simpleSignature = cursorToSignature(listCursor, false);
                simpleSignatures.add(simpleSignature);
                listCursor.moveToNext();
            }
            listCursor.close();
        }
        catch (Exception e) {
            // a failed query yields the signatures read so far
        }
        return simpleSignatures;
    }
}
