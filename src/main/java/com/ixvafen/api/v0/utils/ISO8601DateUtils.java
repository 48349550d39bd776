/*
 * Converts between Date and ISO 8601 text: format goes through a Calendar in the default time
 * zone, and parse turns the parser's Calendar back into a Date.
 */
package com.ixvafen.api.v0.utils;

import com.ixvafen.passwordbox.tools.ISO8601;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * ISO 8601 text for dates, through {@link ISO8601}.
 */
public class ISO8601DateUtils {

    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return ISO8601.format(calendar);
    }

    public static Date parse(String text) {
        try {
            return ISO8601.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + text, e);
        }
    }
}
