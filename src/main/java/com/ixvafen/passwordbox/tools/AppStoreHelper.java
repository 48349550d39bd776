/*
 * Opens this app's store listing. openAppStore uses the market: URI when some activity can handle
 * it and the web page otherwise, and falls back to the web page if the first attempt throws before
 * either was started. Each successful start reports a rate_app event when a FreemiumService is
 * given. isPlayServicesAvailable separately checks whether Play services are ready.
 */
package com.ixvafen.passwordbox.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.toolbox.GeneralContextTools;

public class AppStoreHelper {

    private static final String TAG = AppStoreHelper.class.getSimpleName();

    public static void openAppStore(final Context context) {
        // Passing null skips the rate_app tracking.
        openAppStore(context, (FreemiumService) null);
    }

    public static void openAppStore(final Context context, final FreemiumService freemiumService) {
        final String uri = new StringBuilder().append("market://details?id=").append("com.ixvafen.passwordbox").toString();
        final String url = new StringBuilder().append("https://play.google.com/store/apps/details?id=").append("com.ixvafen.passwordbox").toString();

        boolean opened = false;
        boolean triedUrl = false;
        try {
            final Intent uriIntent = createViewIntent(Uri.parse(uri));
            // The market: URI is used only if some activity resolves it; otherwise the web URL is
            // used directly.
            if (GeneralContextTools.isIntentAvailable(context, uriIntent)) {
                startIntent(context, uriIntent);
                opened = true;
                trackRateApp(freemiumService);
            } else {
                // Set before starting, so a web start that throws is not tried a second time in
                // the catch.
                triedUrl = true;
                startIntent(context, createViewIntent(Uri.parse(url)));
                opened = true;
                trackRateApp(freemiumService);
            }
        } catch (final Exception e) {
            String message = "Could not open App Store URI or URL. Something went wrong: " + uri + " ; " + url + " ;";
            PBLog.error();
            BugSenseHandler.sendException(e);
            // Any failure above lands here; the web page is tried only if nothing opened yet and it
            // was not already tried. This start is outside the try, so its exception
            // reaches the caller before tracking.
            if (!opened && !triedUrl) {
                startIntent(context, createViewIntent(Uri.parse(url)));
                trackRateApp(freemiumService);
            }
        }
    }


    private static void trackRateApp(final FreemiumService freemiumService) {
        if (freemiumService != null) {
            freemiumService.sendIntentEvent("rate_app");
        }

    }
    private static void startIntent(Context context, Intent intent) {
        // startActivity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. setFlags also
        // replaces any flags the intent already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final static Intent createViewIntent(Uri uri){
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static boolean isPlayServicesAvailable(final Context context){
        // Any status other than SUCCESS, such as an update being required, counts as unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
