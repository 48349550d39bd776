package com.ixvafen.passwordbox.tools;

import android.content.Context;

import com.ixvafen.passwordbox.R;

public class LocalContextTools {

   /**
    * Checks the theme string resource loaded for the given context (Activity/Fragment/AlertDialog...).
    *
    * @param context the local activity/fragment context to extract values from
    * @return true if the theme is not "regular", false otherwise or when the context is null
    */
   public static boolean isNotRegular(Context context) {
      // A null context, or any exception reading the theme string, counts as regular and returns
      // false. The exception is logged.
      boolean isCircus = false;
      if (null != context) {
         try {
            if (!"regular".equals(context.getString(R.string.context_data_theme))) {
               isCircus = true;
            }
         } catch (Exception e) {
            PBLog.logException(e);
         }
      }
      return isCircus;
   }
}
