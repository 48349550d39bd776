/*
 * Static helpers that launch an app by package name, check whether a package is installed, and
 * build an ACTION_VIEW intent for a URL string.
 */
package com.ixvafen.passwordbox.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.List;

/**
 * Helpers around intents and installed packages
 */
public class IntentUtil {
   public static boolean launchPackage(Context context, String appPackage) {
      boolean success = false;
      try {
         // Any exception from the lookup or from startActivity is caught, and the method then
         // returns false instead of throwing.
         Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
         context.startActivity(launchIntent);
         success = true;
      } catch (Exception e) {
         success = false;
      }
      return success;
   }

   public static boolean isPackageInstalled(Context context, String appPackage) {
      // Goes through every installed application, fetched with no extra flags, and compares
      // package names one by one.
      final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
      for (ApplicationInfo pkg : packages) {
         if (pkg.packageName.equals(appPackage)) {
            return true;
         }
      }
      return false;
   }

   public static Intent createViewIntent(String url) {
      return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
   }
}
