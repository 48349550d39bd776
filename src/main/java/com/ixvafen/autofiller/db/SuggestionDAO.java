/*
 * Builds name and domain suggestions for a dotted authority string from the prebuilt suggestions
 * table, reached through SuggestionDatabaseHelper's shared instance. getSuggestions splits the
 * authority into labels and skips the first label and any blacklisted one. For each remaining
 * label it runs a substring search through querySuggestion and merges the results into one sorted
 * list with no duplicates.
 */
package com.ixvafen.autofiller.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvafen.autofiller.model.Suggestion;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SuggestionDAO {
    public static final String SUGGESTION_TABLE_NAME = "suggestions";
    public static final String SUGGESTION_ID_COL = "_id";
    public static final String SUGGESTION_NAME_COL = "name";
    public static final String SUGGESTION_DOMAIN_COL = "domain";
    public static final String SUGGESTION_IMAGE_URL_COL = "image_url";
    public static final String SUGGESTION_LOGIN_URL_COL = "login_url";
    public static final String SUGGESTION_TYPE_COL = "type";
    /**
     * Must stay sorted, because it is searched with Arrays.binarySearch. Labels are compared
     * exactly and with case, so "Mobile" is not filtered out.
     */
    private static String[] blackList = {"android", "app", "application", "mobi", "mobile"};
    private static final String[] SUGGESTION_COLUMNS = {SUGGESTION_ID_COL, SUGGESTION_NAME_COL,
            SUGGESTION_DOMAIN_COL, SUGGESTION_IMAGE_URL_COL, SUGGESTION_LOGIN_URL_COL,
            SUGGESTION_TYPE_COL};

    /**
     * Matches rows whose name or domain contains the constraint, ignoring case through UPPER, and
     * whose login_url is set. Results are ordered by name, then type descending, with at most 100
     * rows.
     */
    private static Cursor querySuggestion(Context mContext, String constraint) {
        SQLiteDatabase database = SuggestionDatabaseHelper.getHelper(mContext).getDatabase();
        String selection =
                "( UPPER(" + SUGGESTION_NAME_COL + ") LIKE UPPER(?)" +
                        " OR UPPER(" + SUGGESTION_DOMAIN_COL + ") LIKE UPPER(?))" +
                        " AND " + SUGGESTION_LOGIN_URL_COL + " IS NOT NULL";
        String orderBy = "UPPER(" + SUGGESTION_NAME_COL + "),"
                + SUGGESTION_TYPE_COL + " DESC";
        String selectionArgs[] = new String[]{"%" + constraint + "%", "%" + constraint + "%"};
        return database.query(SUGGESTION_TABLE_NAME, new String[]{SUGGESTION_NAME_COL,
                SUGGESTION_DOMAIN_COL}, selection, selectionArgs, null, null, orderBy, "100");

    }

    /**
     * For "m.shop.mobile.com" the labels are m, shop, mobile and com: m is skipped, mobile is
     * blacklisted, and shop and com are each queried. An empty authority splits to one label and
     * gives an empty list. A null authority throws.
     */
    public static List<Suggestion> getSuggestions(Context context, String authority) {

        String[] tokens = authority.split("\\.");
        String token;
        Suggestion suggestion;
        List<Suggestion> suggestions = new LinkedList<Suggestion>();

        // the first label of the authority is skipped
        for (int i = 1; i < tokens.length; i++) {
            token = tokens[i];
            if (Arrays.binarySearch(blackList, token) < 0) {
                Cursor cursor = querySuggestion(context, token);
                while(cursor.moveToNext()){
                    String name = cursor.getString(cursor.getColumnIndex(SUGGESTION_NAME_COL));
                    String domain = cursor.getString(cursor.getColumnIndex(SUGGESTION_DOMAIN_COL));

                    suggestion = new Suggestion(name, domain);
                    // Binary search only works because the list is re-sorted after every add. A
                    // suggestion that compares equal to one already present is dropped.
                    if(Collections.binarySearch(suggestions, suggestion) < 0){
                        suggestions.add(suggestion);
                        Collections.sort(suggestions);
                    }
                }
                cursor.close();
            }
        }
        return suggestions;
    }
}
