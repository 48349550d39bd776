/*
 * Stores website suggestions in one SQLite table and answers lookups against it. One shared
 * instance owns the writable database opened through its helper, which calls back into
 * createTables and dropTables when the file is new or outdated. Bulk loading runs in this order:
 * openTransaction, repeated insertSuggestion calls with the returned helper,
 * setTransactionSuccessful, then closeTransaction. Reads either return a cursor the caller must
 * close or fold rows into strings, maps and WebsiteInfo values; the type column decides which row
 * wins when several match.
 */
package com.ixvafen.passwordbox.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.model.Website;
import com.ixvafen.passwordbox.tools.UrlHelper;

import java.util.HashMap;
import java.util.Map;

public class SuggestionDatabase {

    private static final String TAG = SuggestionDatabase.class.getSimpleName();
    private static final String DATABASE_NAME = "suggestions.db";
    public static final int DATABASE_VERSION = 5;
    public static final String SUGGESTION_TABLE_NAME = "suggestions";
    public static final String SUGGESTION_ID_COL = "_id";
    public static final String SUGGESTION_DOMAIN_COL = "domain";
    public static final String SUGGESTION_ORIGINAL_DOMAIN_COL = "original_domain";
    public static final String SUGGESTION_IMAGE_URL_COL = "image_url";
    public static final String SUGGESTION_NAME_COL = "name";
    public static final String SUGGESTION_LOGIN_URL_COL = "login_url";
    public static final String SUGGESTION_TYPE_COL = "type";
    /**
     * Row kinds kept in the type column. Queries sort on it, so under DESC an exception row comes
     * before a login row, and a login row before a default one.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_EXCEPTION = 2;
    /**
     * Set by the first getInstance call and shared by every caller after that.
     */
    private static SuggestionDatabase INSTANCE;
    /**
     * Four placeholders, bound in order: a login URL substring, the domain twice, then the host. A
     * row matches when it is a non-exception row for the domain, or an exception row whose
     * original domain equals the host.
     */
    private static final String SQL_GET_LOGO_CONDITION = "login_url LIKE ? AND ((domain == ? AND type != " + SuggestionDatabase.TYPE_EXCEPTION + ") OR (domain == ? AND original_domain == ? AND type == " + SuggestionDatabase.TYPE_EXCEPTION + "))";
    private static final String SQL_VACUUM = "vacuum";
    private SQLiteDatabase db;
    private SuggestionDatabase$DatabaseHelper databaseHelper;

    /**
     * Opening the writable database here runs the helper's onCreate or onUpgrade when needed, so
     * the table exists before any query.
     */
    private SuggestionDatabase(Context context) {
        databaseHelper = new SuggestionDatabase$DatabaseHelper(this, context);
        if (databaseHelper != null) {
            db = databaseHelper.getWritableDatabase();
        } else {
            throw new SQLiteException();
        }
    }

    /**
     * Only the first call's context opens the database; later calls return the same instance
     * whatever context they pass.
     */
    public static SuggestionDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SuggestionDatabase(context);
        }
        return INSTANCE;
    }

    /**
     * Rebuilds the database file to reclaim space; SQLite refuses VACUUM inside an open
     * transaction, so it must run outside openTransaction and closeTransaction.
     */
    public void vacuumDb() {
        db.execSQL(SQL_VACUUM);
    }

    public void dropTables() {
        dropTables(db);
    }

    final void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SUGGESTION_TABLE_NAME);
    }

    public void createTables() {
        createTables(db);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * There is no IF NOT EXISTS, so calling this while the table exists throws; dropTables must
     * run first, as the helper's upgrade path does.
     */
    final void createTables(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE " + SUGGESTION_TABLE_NAME + "(");
        sb.append(SUGGESTION_ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(SUGGESTION_DOMAIN_COL + " VARCHAR, ");
        sb.append(SUGGESTION_ORIGINAL_DOMAIN_COL + " VARCHAR, ");
        sb.append(SUGGESTION_NAME_COL + " VARCHAR, ");
        sb.append(SUGGESTION_IMAGE_URL_COL + " VARCHAR, ");
        sb.append(SUGGESTION_LOGIN_URL_COL + " VARCHAR, ");
        sb.append(SUGGESTION_TYPE_COL + " INTEGER) ");

        db.execSQL(sb.toString());

        // The domain index serves the equality lookups in getLogoForDomain and in the logo
        // condition.
        db.execSQL("CREATE INDEX " + SUGGESTION_DOMAIN_COL + "_IDX ON " + SUGGESTION_TABLE_NAME + " (" + SUGGESTION_DOMAIN_COL + ");");
    }

    public void beginTransation() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Matches names by case-insensitive substring, skips rows with no login URL, sorts by
     * upper-cased name and then by higher type first, and returns at most 100 rows. The caller
     * owns the cursor and must close it.
     */
    public Cursor querySuggestion(String appName) {
        return db.query(
                SUGGESTION_TABLE_NAME,
                new String[]{SUGGESTION_NAME_COL, SUGGESTION_DOMAIN_COL, SUGGESTION_IMAGE_URL_COL, SUGGESTION_LOGIN_URL_COL, SUGGESTION_TYPE_COL},
                "UPPER(" + SUGGESTION_NAME_COL + ") LIKE UPPER(?) AND " + SUGGESTION_LOGIN_URL_COL + " IS NOT NULL",
                new String[]{"%" + appName + "%"},
                null,
                null,
                "UPPER(" + SUGGESTION_NAME_COL + "),"+SUGGESTION_TYPE_COL+" DESC",
                "100"
        );
    }

    /**
     * Finds the login URL, logo and original domain for a URL by trying the table first, then
     * filling each field that is still empty with a fallback derived from the input.
     */
    public SuggestionDatabase$WebsiteInfo getAdditionalInfo(String domain){
        final String strippedScheme = UrlHelper.stripScheme(domain);
        final String host = UrlHelper.getHost2(domain);
        final String initialDomain = UrlHelper.getDomain(domain);
        final SuggestionDatabase$WebsiteInfo result = new SuggestionDatabase$WebsiteInfo();

        // Sorted by type descending and only the first row is read, so an exception row wins over
        // a login row for the same domain.
        final Cursor cursor = db.query(
                SUGGESTION_TABLE_NAME,
                new String[] {SUGGESTION_DOMAIN_COL, SUGGESTION_LOGIN_URL_COL, SUGGESTION_IMAGE_URL_COL, SUGGESTION_ORIGINAL_DOMAIN_COL},
                SQL_GET_LOGO_CONDITION,
                new String[] { "%"+strippedScheme+"%", initialDomain, initialDomain, host },
                null,
                null,
                SUGGESTION_TYPE_COL+" DESC"
        );

        if(cursor.moveToFirst()) {
            result.loginUrl = cursor.getString(cursor.getColumnIndex(SUGGESTION_LOGIN_URL_COL));
            result.logoUrl = cursor.getString(cursor.getColumnIndex(SUGGESTION_IMAGE_URL_COL));
            result.originalDomain = cursor.getString(cursor.getColumnIndex(SUGGESTION_ORIGINAL_DOMAIN_COL));
        }

        // When there is no row, or the row has an empty login URL, the URL passed in is used.
        if(TextUtils.isEmpty(result.loginUrl)) {
            result.loginUrl = domain;
        }

        // Makes a second lookup by exact domain, lowest type first; if that also yields nothing,
        // the domain string itself becomes the logo value.
        if(TextUtils.isEmpty(result.logoUrl)) {
            final String logo = getLogoForDomain(initialDomain);
            result.logoUrl = TextUtils.isEmpty(logo) ? initialDomain : logo;
        }

        if(TextUtils.isEmpty(result.originalDomain)) {
            result.originalDomain = initialDomain;
        }

        // Keep only the first URL in the space separated url list
        final String[] loginUrls = result.loginUrl.split(" ");
        // Example: "a/login b/signin" leaves "a/login"; a value without spaces is kept whole.
        if(loginUrls.length > 0) {
            result.loginUrl = loginUrls[0];
        }

        cursor.close();
        return result;
    }


    /**
     * Maps each given name found in the table to {domain, image URL}; a name with no row is absent
     * from the result.
     */
    public Map<String, String[]> getSuggestionDomainImage(String[] suggestionArray) {
        Map<String, String[]> suggestionMap = new HashMap<String, String[]>();
        StringBuilder sb = new StringBuilder();
        // Builds one placeholder per name, so three names give "?, ?, ?" and the array binds
        // one-to-one to the IN list.
        sb.append("?");

        for (int i = 0; i < suggestionArray.length - 1; i++) {
            sb.append(", ?");
        }

        Cursor cursor = db.query(
                SUGGESTION_TABLE_NAME,
                new String[]{SUGGESTION_DOMAIN_COL, SUGGESTION_NAME_COL, SUGGESTION_IMAGE_URL_COL},
                SUGGESTION_NAME_COL + " IN (" + sb.toString() + ")",
                suggestionArray,
                null,
                null,
                SUGGESTION_TYPE_COL+" DESC"
        );

        // Rows arrive highest type first and put overwrites earlier entries, so for a name with
        // several rows the lowest-type row is the one kept.
        if (cursor.moveToFirst()) {
            do {
                String[] infoArray = new String[2];
                infoArray[0] = cursor.getString(cursor.getColumnIndex(SUGGESTION_DOMAIN_COL));
                infoArray[1] = cursor.getString(cursor.getColumnIndex(SUGGESTION_IMAGE_URL_COL));
                suggestionMap.put(cursor.getString(cursor.getColumnIndex(SUGGESTION_NAME_COL)), infoArray);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return suggestionMap;
    }

    /**
     * Returns the name of the lowest-type row whose domain contains the given text, or
     * defaultTitle when no row does; index 1 is the name column in the projection.
     */
    public String getTitle(String domain, String defaultTitle) {
        Cursor cursor = db.query(
                SUGGESTION_TABLE_NAME,
                new String[]{SUGGESTION_DOMAIN_COL, SUGGESTION_NAME_COL},
                SUGGESTION_DOMAIN_COL + " LIKE ?",
                new String[]{"%" + domain + "%"},
                null,
                null,
                SUGGESTION_TYPE_COL + " ASC"
        );

        String title = defaultTitle;
        if (cursor.moveToFirst()) {
            title = cursor.getString(1);
        }

        cursor.close();
        return title;
    }


    /**
     * Matches the domain exactly, lowest type first, and returns that row's image URL (projection
     * index 1), or an empty string when no row exists.
     */
    private String getLogoForDomain(String domain) {
        String logoUrl = "";

        Cursor cursor = db.query(
                SUGGESTION_TABLE_NAME,
                new String[]{SUGGESTION_DOMAIN_COL, SUGGESTION_IMAGE_URL_COL, SUGGESTION_LOGIN_URL_COL},
                SUGGESTION_DOMAIN_COL + " = ?",
                new String[] { domain },
                null,
                null,
                SUGGESTION_TYPE_COL+ " ASC"
        );

        if (cursor.moveToFirst()) {
            logoUrl = cursor.getString(1);
        }

        cursor.close();
        return logoUrl;
    }

    /**
     * Needs the helper from openTransaction and must run before closeTransaction, so that each row
     * is part of the bulk transaction.
     */
    public void insertSuggestion(DatabaseUtils.InsertHelper insertHelper, String name, String domain, String originalDomain, String logoUrl, String loginUrls, int type) {
        insertHelper.prepareForInsert();
        // Null or empty strings are not bound, which leaves those columns NULL in the new row;
        // type is always bound.
        if (!TextUtils.isEmpty(domain)) {
            insertHelper.bind(insertHelper.getColumnIndex(SUGGESTION_DOMAIN_COL), domain);
        }

        if (!TextUtils.isEmpty(originalDomain)) {
            insertHelper.bind(insertHelper.getColumnIndex(SUGGESTION_ORIGINAL_DOMAIN_COL), originalDomain);
        }

        if (!TextUtils.isEmpty(name)) {
            insertHelper.bind(insertHelper.getColumnIndex(SUGGESTION_NAME_COL), name);
        }

        if (!TextUtils.isEmpty(logoUrl)) {
            insertHelper.bind(insertHelper.getColumnIndex(SUGGESTION_IMAGE_URL_COL), logoUrl);
        }

        if (!TextUtils.isEmpty(loginUrls)) {
            insertHelper.bind(insertHelper.getColumnIndex(SUGGESTION_LOGIN_URL_COL), loginUrls);
        }

        insertHelper.bind(insertHelper.getColumnIndex(SUGGESTION_TYPE_COL), type);
        insertHelper.execute();
    }

    public boolean hasStoredSuggestions() {
        boolean result = false;
        // COUNT(*) yields exactly one row, so column 0 after moveToFirst is the row count; the
        // result is true when that count is nonzero.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + SUGGESTION_TABLE_NAME, null);
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0) != 0;
        }

        cursor.close();
        return result;
    }


    /**
     * Joins the suggestion map from PBCommunication with the table, giving each name its domain
     * and image from getSuggestionDomainImage. An empty table yields an empty map without querying
     * any names.
     */
    public Map<String, Website> loadSuggestions() {
        // Load suggestions in memory
        Map<String, Website> suggestionMap = new HashMap<String, Website>();
        if (hasStoredSuggestions()) {

            // Suggestions appName array
            String[] nameArray = PBCommunication.SUGGESTIONS.keySet().toArray(new String[PBCommunication.SUGGESTIONS.size()]);

            // Suggestions appName and image map
            Map<String, String[]> suggestionDomainImageMap = getSuggestionDomainImage(nameArray);

            // Loop through suggestion to add additional information
            for (Map.Entry<String, String> loginUrlsMap : PBCommunication.SUGGESTIONS.entrySet()) {
                String appName = loginUrlsMap.getKey();
                String loginUrls = loginUrlsMap.getValue();
                String[] domainImage = suggestionDomainImageMap.get(appName);

                // Names that have no login URLs or no table row are skipped, so the result can be
                // smaller than the source map.
                if (loginUrls != null && domainImage != null) {
                    // Fixed logo URLs for Gmail and Amazon
                    if(appName.equals("Gmail")) {
                        domainImage[1] = "https://cdn.example/tmp/l5/a44266af7ad60b7000cb604a2990d2afe8df6e96.png";
                    } else if (appName.equals("Amazon")) {
                        domainImage[1] = "https://cdn.example/tmp/l5/2bd38118de049438dfc8be62f60e1d22756e6b5e.png";
                    }

                    Website website = new Website(appName, domainImage[0], domainImage[1], loginUrls);
                    suggestionMap.put(appName, website);
                }
            }
        }

        return suggestionMap;
    }

    /**
     * Turns off locking, begins a transaction and returns an insert helper bound to the
     * suggestions table. Rows inserted through it stay uncommitted until closeTransaction.
     */
    public DatabaseUtils.InsertHelper openTransaction() {
        // before inserting suggestions
        db.setLockingEnabled(false);
        beginTransation();
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, SUGGESTION_TABLE_NAME);
        return helper;
    }

    /**
     * Turns locking back on and ends the transaction. The inserts are committed only if
     * setTransactionSuccessful was called before this; otherwise they are rolled back.
     */
    public void closeTransaction() {
        // after inserting suggestions
        db.setLockingEnabled(true);
        endTransaction();
    }
}
