package com.ixvafen.passwordbox.tools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/*
 *
 * Converts between ISO 8601 strings and Calendar instances.
 *
 */
@SuppressLint("SimpleDateFormat")
public final class ISO8601 {
   /**
    * Transform a Calendar to a string in the ISO8601 format, in the default time zone. ("2008-03-01T13:00:00+01:00")
    *
    * @param date Calendar date to convert
    * @return date string in ISO8601 format
    */
   public static String format(final Calendar date) {
      // SimpleDateFormat has no zone set, so the output uses the default time zone, not the
      // Calendar's own zone.
      final Date tz = date.getTime();
      final String format = "yyyy-MM-dd'T'HH:mm:ssZ";
      final SimpleDateFormat sdf = new SimpleDateFormat(format);
      // standardization: -0700 would return "-0700", we wanted "-07:00"
      String result = sdf.format(tz);
      // For example, "2008-03-01T13:00:00+0100" (24 chars) is split at index 22 into "...+01" and
      // "00", giving "+01:00".
      result = result.substring(0, 22) + ":" + result.substring(22);
      return result;
   }

   /**
    * Parse an ISO 8601 formatted string to a Calendar date
    *
    * @param iso8601string ISO 8601 formatted string
    * @return a Calendar instance
    * @throws ParseException if the string is too short or cannot be parsed
    */
   public static Calendar parse(final String iso8601string) throws ParseException {
      // Only the parsed instant is copied in. The returned calendar keeps the default time zone.
      final Calendar date = GregorianCalendar.getInstance();
      // "Z" becomes "+00:00", then the colon of the zone offset is removed
      try {
         String formattedDate = iso8601string.replace("Z", "+00:00");
         // This drops the char at index 22, the offset colon: "...13:00:00+01:00" becomes
         // "...13:00:00+0100". Any input shorter than 23 chars is reported as ParseException at
         // offset 0.
         formattedDate = formattedDate.substring(0, 22) + formattedDate.substring(23);
         final String format = "yyyy-MM-dd'T'HH:mm:ssZ";
         final SimpleDateFormat sdf = new SimpleDateFormat(format);
         date.setTime(sdf.parse(formattedDate));
      } catch (IndexOutOfBoundsException e) {
         final ParseException pe = new ParseException("Invalid length", 0);
         throw pe;
      }
      return date;
   }
}
