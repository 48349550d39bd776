/*
 * Queries email rows from the contacts provider, either by a substring filter or by a set of row
 * ids. Both return the row id, address and display name columns, and filtered searches are sorted
 * by display name.
 */
package com.ixvafen.passwordbox.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Set;

public class ContactsHelper {

    private static final String[] projection = new String[]{
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DATA1,
            "display_name"
    };

    public static Cursor queryContacts(Context context, String filterText) {
        boolean hasFilter = (filterText != null && filterText.length() > 0);
        String selection = null;
        String[] selectionArgs = null;

        // Only rows in visible groups are returned; a null or empty filter skips the LIKE clause,
        // so every visible email row comes back.
        selection = ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP + " = 1 ";
        if (hasFilter) {
            selection += " AND ("
                    + ContactsContract.CommonDataKinds.Email.DATA1 + " LIKE ?"
                    + " OR " + "display_name" + " LIKE ?"
                    + ")";

            // The text is wrapped in % for a substring match, e.g. "ann" becomes "%ann%", and is
            // bound to both the address and name placeholders.
            String filterStr = "%" + filterText + "%";
            selectionArgs = new String[]{filterStr, filterStr};
        }

        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection, selection, selectionArgs, "display_name");
    }

    public static Cursor queryContactsByIds(Context context, Set<Long> ids) {
        // Ids are written directly into an IN list in the set's iteration order, e.g. {3, 7} gives
        // "_id IN (3,7)".
        String selection = ContactsContract.CommonDataKinds.Email._ID + " IN (" + joinArray(ids.toArray(), ",") + ")";

        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection, selection, null, null);
    }

    private static String joinArray(Object[] array, String separator) {
        int arraySize = array.length;
        if (array == null) {
            return null;
        }

        // Capacity guess of first element's length plus separator, times element count; it only
        // sizes the buffer, not the result.
        int bufSize = (arraySize == 0 ? 0 : ((array[0] == null ? 16 : array[0].toString().length())
                + separator.length()) * arraySize);
        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = 0; i < arraySize; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }
}
