/*
 * Base for the floating overlay behaviours. Subclasses supply the window flags, the inflated view,
 * start and configuration handling and click handling. The shared helpers open a screen of the
 * main app from the overlay: each launches a form or activity, sends an analytics signal and
 * closes the overlay for the given target. The four add helpers also push an interaction-complete
 * event to the autofill service.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.SplashActivity;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

/**
 * <This super class provides mechanics of overlay behaviour.>
 */
abstract class AbstractOverlaySupport implements View.OnClickListener
{

    /**
     * The subclasses shown ignore startFlags and return a fixed set of StandOut flags.
     */
    abstract int getFlags(int startFlags);

    abstract View createAndAttachView(Context context, int id, FrameLayout frame);

    abstract void onConfigurationChanged(Context context, Configuration configuration);

    abstract void onStartCommand(Context context, Intent intent);

    /**
     * Hook with no default work; the app subclasses hide their content and then call this.
     */
    void onCloseBtnClicked(View closeBtn){}

    /**
     * Closes the overlay before launching the splash screen, and unlike the add helpers it pushes
     * no interaction-complete event.
     */
    protected void goToPasswordBox(Context context, AutoFillerService.Target destinationApp)
    {
        // close overlay
        OverlayWindow.closeOverlay(context, destinationApp);

        // launch pwb
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is required to start an activity from a Context that is not an Activity;
        // CLEAR_TOP reuses an existing splash instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // analytics
        AnalyticsToolbox.sendSignal(context, "Launched pb app login intent from 1-Tap", new JSONObject());
    }

    /**
     * Launches the form with the package name first, then closes the overlay and tells the
     * autofill service the interaction is done.
     */
    protected void addAssetToPwbFromPackage(Context context, AutoFillerService.Target destinationApp, String packageName)
    {
        // launch asset form
        MainActivity.launchWithExtras(context, MainActivity.LaunchMode.NEW_ASSET_WITH_PACKAGE, packageName);

        // analytics
        AnalyticsToolbox.sendSignal(context, "Launched asset capture intent from 1-Tap", new JSONObject());

        // close overlay
        OverlayWindow.closeOverlay(context, destinationApp);

        AutoFillerServiceHelper.pushInteractionComplete(context);
    }

    protected void addAssetToPwbFromUrl(Context context, AutoFillerService.Target destinationApp, String url)
    {
        // launch asset form
        MainActivity.launchWithExtras(context, MainActivity.LaunchMode.NEW_ASSET_WITH_URL, url);

        // analytics
        AnalyticsToolbox.sendSignal(context, "Launched asset capture intent from 1-Tap", new JSONObject());

        // close overlay
        OverlayWindow.closeOverlay(context, destinationApp);

        AutoFillerServiceHelper.pushInteractionComplete(context);
    }

    /**
     * Same launch, signal, close and push order as the asset helpers, using the plain launch
     * without extras.
     */
    protected void addAddressToPwb(Context context, AutoFillerService.Target destinationApp)
    {
        // launch address form
        MainActivity.launch(context, MainActivity.LaunchMode.NEW_ADDRESS_BOOK);

        // analytics
        AnalyticsToolbox.sendSignal(context, "Launched asset capture intent from 1-Tap", new JSONObject());

        // close overlay
        OverlayWindow.closeOverlay(context, destinationApp);

        AutoFillerServiceHelper.pushInteractionComplete(context);
    }

    /**
     * Reports the same analytics label as the asset capture helpers, so card and asset launches
     * are not told apart there.
     */
    protected void addCardToPwd(Context context, AutoFillerService.Target destinationApp)
    {
        // launch credit card form
        MainActivity.launch(context, MainActivity.LaunchMode.NEW_CREDIT_CARD);

        // analytics
        AnalyticsToolbox.sendSignal(context, "Launched asset capture intent from 1-Tap", new JSONObject());

        // close overlay
        OverlayWindow.closeOverlay(context, destinationApp);

        AutoFillerServiceHelper.pushInteractionComplete(context);
    }

    /**
     * Tutorial state 1 marks the tutorial as dismissed, so the hide and the signal happen once;
     * later calls do nothing.
     */
    void checkAndDismissTutorial(Context context, SharedPreferencesHelper prefs)
    {
        // update prefs
        if (prefs.getOverlayTutorialState() != 1)
        {
            prefs.setOverlayTutorialState(1);

            // close tutorial
            OverlayTutorialWindow.hideOverlay(context);

            // analytics
            AnalyticsToolbox.sendSignal(context, "Dismissed 1-Tap tutorial", new JSONObject());
        }
    }

    /**
     * Returns null unless overridden; the browser overlay overrides it to return full-width
     * params.
     */
    StandOutWindow.StandOutLayoutParams getParams(Context context, int id, int window, Display display)
    {
        return null;
    }
}
