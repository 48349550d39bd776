package com.ixvafen.passwordbox.tools;

import android.content.Context;

import com.ixvafen.passwordbox.R;

import java.util.Locale;

public class LocaleHelper {
   public static final String logTag = LocaleHelper.class.getSimpleName();

   /**
    * Returns the application default locale (en, fr, es, ...).
    *
    * @param context the context from which to retrieve the @locale_app string resource
    * @return value of @locale_app, or the default 'en' in case of error.
    */
   public static String getAppLocale(Context context) {
      // "en" is returned whenever the resource cannot be read. The exception is logged.
      String defaultLocale = "en"; // default locale of the application, if something is wrong
      try {
         defaultLocale = context.getString(R.string.locale_app);
      } catch (Exception e) {
         PBLog.logException(e);
      }
      return defaultLocale;
   }

   public static String getLanguageCode() {
      // This holds the full default locale string, such as "iw_IL", not only a country. A leading
      // "iw" becomes "he" ("he_IL"), and a leading "id" becomes "in". replace changes every
      // occurrence.
      String country = Locale.getDefault().toString();
      if (country.startsWith("iw")) {
         // newer he for old iw in Android
         country = country.replace("iw", "he");
      } else if (country.startsWith("id")) {
         country = country.replace("id", "in");
      }
      return country;
   }
}
