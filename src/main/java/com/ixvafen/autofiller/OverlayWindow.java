/*
 * Runs a single floating StandOut window that shows the autofill overlay, either over another app
 * (EXTERNAL_APP) or over Chrome. The static show methods pack state, target, form types and
 * optional position or URL into an intent and start the service only while no window exists, and
 * every show re-arms a two-minute dismissal alarm. onStartCommand reads those extras and picks an
 * AbstractOverlaySupport strategy from the target and the state; that strategy then supplies the
 * view, window flags and layout params. The overlay position lives in overlayInfo, is updated
 * while dragging, and is written through OverlayDAO on close and on rotation. onCreate must inject
 * the DAO and preferences before any other callback uses them.
 */
package com.ixvafen.autofiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.autofiller.model.OverlayInfo;
import com.ixvafen.autofiller.model.OverlayInfoBuilder;
import com.ixvafen.autofiller.model.SimpleSignature;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;
import com.ixvafen.passwordbox.PBApplication;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.ScreenUtil;
import com.ixvafen.passwordbox.tools.ScreenUtil.Dimensions;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThreadUtil;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.ui.Window;

/**
 * Implements FocusRequestListener so that LoginAppOverlaySupport, which receives this instance,
 * can ask for the window flags to be re-read and the window refocused.
 */
public class OverlayWindow extends StandOutWindow implements View.OnClickListener, LoginAppOverlaySupport.FocusRequestListener {

    private static String TAG = OverlayWindow.class.getSimpleName();

    private static final String BUNDLE_OVERLAY_STATE = "BUNDLE_OVERLAY_STATE";
    private static final String BUNDLE_OVERLAY_INFO = "BUNDLE_OVERLAY_INFO";
    private static final String BUNDLE_OVERLAY_TARGET = "BUNDLE_OVERLAY_TARGET";
    private static final String BUNDLE_OVERLAY_FORMS = "BUNDLE_OVERLAY_FORMS";
    public static final String BUNDLE_OVERLAY_ACCOUNTS = "BUNDLE_OVERLAY_ACCOUNTS";
    public static final String BUNDLE_OVERLAY_CREDIT_CARDS = "BUNDLE_OVERLAY_CREDIT_CARDS";
    public static final String BUNDLE_OVERLAY_IDENTITIES = "BUNDLE_OVERLAY_IDENTITIES";
    public static final String BUNDLE_OVERLAY_DOMAIN = "BUNDLE_OVERLAY_DOMAIN";

    /**
     * state, target and formTypes are replaced on every SHOW or RESTORE intent by
     * extractParamsFromIntent.
     */
    private OverlayViewState state;
    private AutoFillerService.Target target;
    private ArrayList<FormalFormType> formTypes;
    /**
     * Only overwritten when the intent carries a domain, so a later intent without one keeps the
     * earlier URL.
     */
    private String identifiedUrl = null;

    @Inject SharedPreferencesHelper sharedPrefs;
    @Inject OverlayDAO overlayDAO;
    @Inject BrowserAutoFillerSharedState sharedState;
    private ObjectGraph objectGraph;

    private TextView dismissMessage;
    private View lytDismissOverlay;
    /**
     * Static, so the static show and close helpers share it: it is set after the service is
     * started and cleared by closeOverlay, and onConfigurationChanged stops the service when it is
     * false.
     */
    private static boolean windowCreated = false;
    /**
     * Stays null for the Chrome target, which turns off all saving and restoring of the position.
     */
    private OverlayInfo overlayInfo;

    /**
     * Set by initOverlaySupport during onStartCommand; the view, flags, params, move and close
     * callbacks all delegate to it, so a SHOW or RESTORE intent has to arrive before StandOut
     * creates the window.
     */
    private AbstractOverlaySupport overlaySupport;

    /**
     * The one window id this service uses for every getWindow, focus, update and close call.
     */
    public static final int WINDOW_ID = 17;

    @Override
    public String getAppName() {
        return getApplicationContext().getString(R.string.app_name);
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public void createAndAttachView(final int id, FrameLayout frame) {
        // The support strategy inflates the view; this method only adds click handling, and what
        // it adds depends on the target.
        final View view = overlaySupport.createAndAttachView(getApplicationContext(), id, frame);

        if (target == AutoFillerService.Target.EXTERNAL_APP) {

            // Only layouts that contain the dismiss panel get the close, dismiss and close-forever
            // listeners; all of them are handled in onClick.
            lytDismissOverlay = view.findViewById(R.id.lytDismissOverlay);
            if (lytDismissOverlay != null) {
                lytDismissOverlay.findViewById(R.id.btnDismissDismissOverlay).setOnClickListener(this);
                lytDismissOverlay.findViewById(R.id.btnCloseForever).setOnClickListener(this);
                dismissMessage = (TextView) lytDismissOverlay.findViewById(R.id.txtDismissMessage);
                final View btnClose = view.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(this);

                AutoFillerServiceHelper.pushOverlayOpenedEvent(getApplicationContext());

                // A tutorial state of -1 skips the step. Otherwise the overlay height is read 150
                // ms later, because the view has no height until it has been laid out, and it
                // sizes the tutorial window's spacer.
                if (sharedPrefs.getOverlayTutorialState() != -1) {
                    ThreadUtil.postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            OverlayTutorialWindow.setSpacerHeight(getApplicationContext(), view.getHeight());
                        }
                    }, 150L);
                }
            }
        } else if (target == AutoFillerService.Target.CHROME) {
            // In Chrome, both the whole overlay and the "here" text are clickable, and onClick
            // tells them apart by view id.
            View lytOverlay = view.findViewById(R.id.lytOverlay);

            lytOverlay.setOnClickListener(this);

            View txtHere = lytOverlay.findViewById(R.id.txtHere);
            txtHere.setOnClickListener(this);
        }

    }

    @Override
    public void onCreate() {
        // Injection runs right after the base service is created, so sharedPrefs, overlayDAO and
        // sharedState are null before this point.
        super.onCreate();
        objectGraph = ((PBApplication) getApplicationContext()).getObjectGraph();
        objectGraph.inject(this);
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {

        // Params from the strategy win; if it returns null, the private default builder is used,
        // and any result is pushed to the live window at once.
        StandOutLayoutParams params = overlaySupport.getParams(getApplicationContext(), id, getFlags(id), getDisplay());
        if (params == null) {
            params = getParams(id);
        }
        if (params != null) {
            updateViewLayout(WINDOW_ID, params);
        }
        return  params;
    }

    /**
     * Saves the current overlay position and reloads the overlay info for the new orientation.
     *
     * @param configuration information about the new orientation
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try {
            // Without a strategy, a created flag or a live window there is nothing to reposition,
            // so the service stops itself.
            if (overlaySupport == null || !windowCreated || getWindow(WINDOW_ID) == null) {
                stopSelf();
            } else {
                // While the master password reprompt is shown, the overlay is closed instead
                if (overlaySupport instanceof LoginAppOverlaySupport && ((LoginAppOverlaySupport)overlaySupport).isRepromptMasterPasswordActive()){
                    closeOverlay(getApplicationContext(), AutoFillerService.Target.EXTERNAL_APP);
                }
                else {
                    // The current position is saved under the old orientation, and then the row
                    // for the new orientation is loaded. For example, after rotating to landscape,
                    // the portrait x/y are written and the landscape row replaces overlayInfo; if
                    // there is no such row, a new app overlay is built.
                    overlaySupport.onConfigurationChanged(getApplicationContext(), configuration);
                    if (overlayInfo != null) {
                        final Window currentWindow = getWindow(WINDOW_ID);
                        overlayInfo.setX(currentWindow.getLayoutParams().x);
                        overlayInfo.setY(currentWindow.getLayoutParams().y);

                        overlayDAO.open();
                        overlayDAO.update(overlayInfo);
                        OverlayInfo newOverlayInfo = overlayDAO.getAppOverlayInfo(overlayInfo.getPackageName(), configuration.orientation, overlayInfo.getSource());
                        if (newOverlayInfo != null) {
                            overlayInfo = newOverlayInfo;
                        } else {
                            overlayInfo = OverlayInfoBuilder.createAppOverlay(this, overlayInfo.getPackageName(), overlayInfo.getSource());
                        }

                    }
                    // Re-applies params so the window picks up the position for the new
                    // orientation.
                    updateViewLayout(WINDOW_ID, getParams(WINDOW_ID));
                }

            }
        } catch (Exception e) {
            PBLog.error();
        }
        // Runs even when the work above failed or stopped the service.
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onFocusChangeRequested() {
        final Window currentWindow = getWindow(WINDOW_ID);
        if (currentWindow != null) {
            // The strategy may now report different flags (for example, to allow text input), so
            // they are copied onto the window before focus is requested.
            currentWindow.flags = overlaySupport.getFlags(WINDOW_ID);
            focus(WINDOW_ID);
        }
    }

    @Override
    public int getFlags(int id) {
        // The base StandOut flags are OR-ed with the strategy's flags, so the strategy can only
        // add flags and never clear the base ones.
        return super.getFlags(id) | overlaySupport.getFlags(id);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	String action = intent.getAction();
    	// Only SHOW and RESTORE rebuild the state and the strategy; any other action goes straight
    	// to StandOut.
    	if ("SHOW".equals(action) || "RESTORE".equals(action)) {

            extractParamsFromIntent(intent);
            // A saved position is only kept for external apps; the Chrome target clears it, so
            // nothing is persisted.
            if (target == AutoFillerService.Target.EXTERNAL_APP) {
                refreshOverlayInfo(intent);
            } else {
                overlayInfo = null;
            }

            // Must follow extractParamsFromIntent, because the strategy choice reads target,
            // state, formTypes and identifiedUrl.
            initOverlaySupport();
            overlaySupport.onStartCommand(getApplicationContext(), intent);
            AutoFillerServiceHelper.pushOverlayOpenedEvent(getApplicationContext());
    	}
        return super.onStartCommand(intent, flags, startId);
    }

    private void refreshOverlayInfo(Intent intent) {
        // If the extra is missing, the previous overlayInfo is kept.
        if (intent.hasExtra(BUNDLE_OVERLAY_INFO)) {
            overlayInfo = (OverlayInfo) intent.getSerializableExtra(BUNDLE_OVERLAY_INFO);
        }
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        super.onMove(id, window, view, event);
        // Dragging the overlay ends any running tutorial. The new x/y are kept only in memory here
        // and reach the database in onClose or on rotation.
        overlaySupport.checkAndDismissTutorial(view.getContext(), sharedPrefs);
        final StandOutLayoutParams params = window.getLayoutParams();
        if (overlayInfo != null) {
            overlayInfo.setX(params.x);
            overlayInfo.setY(params.y);
        }
    }

    private void extractParamsFromIntent(Intent intent) {
        // A missing state defaults to DISABLED_NOT_LOGGED_IN and a missing target to EXTERNAL_APP;
        // an unknown name makes valueOf throw IllegalArgumentException.
        String strState = intent.getStringExtra(BUNDLE_OVERLAY_STATE);
        if (strState == null) {
            state = OverlayViewState.DISABLED_NOT_LOGGED_IN;
        } else {
            state = OverlayViewState.valueOf(strState);
        }

        String strTarget = intent.getStringExtra(BUNDLE_OVERLAY_TARGET);
        if (strTarget == null) {
            target = AutoFillerService.Target.EXTERNAL_APP;
        } else {
            target = AutoFillerService.Target.valueOf(strTarget);
        }

        ArrayList<String> forms = intent.getStringArrayListExtra(BUNDLE_OVERLAY_FORMS);
        // A new list is built each time. A missing or empty list becomes [ASSET], and
        // ["CREDIT_CARD","PERSONAL_ID"] maps one to one onto the enum values.
        formTypes = new ArrayList<FormalFormType>();
        if (forms == null || forms.isEmpty()) {
            formTypes.add(FormalFormType.ASSET);
        } else {
            for (String form : forms) {
                formTypes.add(FormalFormType.valueOf(form));
            }
        }
        if(intent.hasExtra(BUNDLE_OVERLAY_DOMAIN)) {
            identifiedUrl = intent.getStringExtra(BUNDLE_OVERLAY_DOMAIN);
        }
    }

    private void initOverlaySupport() {
        this.sharedPrefs.getOverlayTutorialState();
        // For external apps, every disabled state shows the unlogged view; DISABLED_NO_ELEMENT
        // offers to add an asset (ASSET wins over CREDIT_CARD); the copy and inject states show
        // login for ASSET and checkout otherwise. When no branch applies, for example
        // DISABLED_NO_ELEMENT with neither form type, overlaySupport keeps whatever instance it
        // held before.
        if (target == AutoFillerService.Target.EXTERNAL_APP) {
            switch (state) {
                case DISABLED_NOT_LOGGED_IN:
                case DISABLED_QUICK_UNLOCK_FINGERPRINT:
                case DISABLED_QUICK_UNLOCK_PINCODE:
                case DISABLED_NOT_ACTIVE:
                    overlaySupport = new UnloggedAppOverlaySupport(formTypes, state);
                    break;
                case DISABLED_NO_ELEMENT:
                    if (formTypes.contains(FormalFormType.ASSET)) {
                        // Reads the package name from overlayInfo, so this case needs an overlay
                        // info extra in the intent.
                        overlaySupport = new AddAssetAppOverlaySupport(overlayInfo.getPackageName());
                    }
                    else if (formTypes.contains(FormalFormType.CREDIT_CARD)) {
                        overlaySupport = new AddCardAppOverlaySupport();
                    }
                    break;
                case MANUAL_COPY:
                case AUTO_INJECTION:
                    if (formTypes.contains(FormalFormType.ASSET)) {
                        overlaySupport = new LoginAppOverlaySupport(state, this);
                    } else {
                        overlaySupport = new CheckoutAppOverlaySupport(state);
                    }
                    break;
            }
        } else {
            // The browser path follows the same scheme, but the add view receives the identified
            // URL, and MANUAL_COPY only builds a strategy when ASSET is present.
            switch (state) {
                case DISABLED_NOT_LOGGED_IN:
                case DISABLED_QUICK_UNLOCK_FINGERPRINT:
                case DISABLED_QUICK_UNLOCK_PINCODE:
                case DISABLED_NOT_ACTIVE:
                    overlaySupport = new UnloggedBrowserOverlaySupport(formTypes, state);
                    break;
                case DISABLED_NO_ELEMENT:
                    overlaySupport = new AddPwbItemBrowserOverlaySupport(formTypes, identifiedUrl);
                    break;
                case MANUAL_COPY:
                    if (formTypes.contains(FormalFormType.ASSET)) {
                        overlaySupport = new LoginCopyBrowserOverlaySupport(state, sharedState);
                    }
                    break;
                case AUTO_INJECTION:
                    if (formTypes.contains(FormalFormType.ASSET)) {
                        overlaySupport = new LoginInjectBrowserOverlaySupport(formTypes, sharedState);
                    } else {
                        overlaySupport = new CheckoutInjectBrowserOverlaySupport(state);
                    }
                    break;
            }
        }
    }

    @Override
    public Animation getShowAnimation(int id) {
        return null;
    }

    @Override
    public Animation getHideAnimation(int id) {
        return null;
    }

    @Override
    public Animation getCloseAnimation(int id) {
        return null;
    }

    @Override
    public boolean onClose(int id, Window window) {
        // Before the window goes away, its final position and the current orientation are stored,
        // so the next overlay for this app and orientation opens in the same place.
        overlaySupport.checkAndDismissTutorial(getApplicationContext(), sharedPrefs);
        if (overlayInfo != null) {
            overlayInfo.setX(window.getLayoutParams().x);
            overlayInfo.setY(window.getLayoutParams().y);
            overlayInfo.setOrientation(getResources().getConfiguration().orientation);
            overlayDAO.open();
            overlayDAO.update(overlayInfo);
        }
        return super.onClose(id, window);
    }

    @Override
    protected void updateWindowState(Window window) {
        // Puts the saved x/y back onto the window's params; with no overlayInfo, StandOut's own
        // placement stays.
        if (overlayInfo != null) {
            final StandOutLayoutParams params = window.getLayoutParams();
            params.x = overlayInfo.getX();
            params.y = overlayInfo.getY();
            window.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();


        // Saves the current position, then marks this overlay as dismissed in the DAO and closes
        // it. The explanatory toast shows only the first time, because the preference defaults to
        // true and is then set to false.
        if (id == R.id.btnCloseForever) {
            overlayDAO.open();
            overlayDAO.update(overlayInfo);
            overlayDAO.dismissOverlay(overlayInfo);
            closeOverlay(view.getContext(), AutoFillerService.Target.EXTERNAL_APP);
            if (sharedPrefs.prefs.getBoolean("pref_first_overlay_dismissed_forever", true)) {
                Toast.makeText(getApplicationContext(), R.string.main_toast_dismissed_overlay, Toast.LENGTH_LONG).show();
                sharedPrefs.prefs.edit().putBoolean("pref_first_overlay_dismissed_forever", false).commit();
            }
        } else if (id == R.id.btnDismissDismissOverlay) {
            closeOverlay(view.getContext(), AutoFillerService.Target.EXTERNAL_APP);
        // Close (X) button clicked
        } else if (id == R.id.btnClose) {
            // Closing takes two steps: the first press shows the dismiss panel, and a press while
            // that panel is visible closes the overlay.
            if (lytDismissOverlay.getVisibility() == View.VISIBLE) {
                closeOverlay(view.getContext(), AutoFillerService.Target.EXTERNAL_APP);
                return;
            }
            if (overlayInfo != null) {
                try {
                    // The app's label comes from its package name to fill the dismiss message; if
                    // the lookup fails, the message keeps its previous text and the panel still
                    // shows.
                    final ApplicationInfo info =
                            getPackageManager().getApplicationInfo(overlayInfo.getPackageName(), PackageManager.GET_META_DATA);
                    final String name = info.loadLabel(getPackageManager()).toString();
                    dismissMessage.setText(String.format(getString(R.string.overlay_dismiss_app_overlay_title), name));
                } catch (Exception e) {
                }
                lytDismissOverlay.setVisibility(View.VISIBLE);
                overlaySupport.onCloseBtnClicked(view);
            } else {
                lytDismissOverlay.setVisibility(View.VISIBLE);
                overlaySupport.onCloseBtnClicked(view);
            }
        } else if (id == R.id.txtHere) {
            // Tapping the "here" text reports that the browser overlay was closed.
            AutoFillerServiceHelper.pushBrowserClosedEvent(view.getContext(),true);
        } else if (id == R.id.lytOverlay) {
            // Tapping the Chrome overlay reports that the tutorial was shown, also pushes the
            // last-URL injection event in the AUTO_INJECTION state, and then opens the browser
            // tutorial window with the current state and form types.
            if (state != OverlayViewState.MANUAL_COPY) {
                AutoFillerServiceHelper.pushBrowserTutorialDisplayedEvent(view.getContext());
                if (state == OverlayViewState.AUTO_INJECTION) {
                    AutoFillerServiceHelper.pushInjectLastUrl(view.getContext());
                }
                OverlayBrowserTutorialWindow.showOverlay(view.getContext(), state, this.formTypes);
            } else {
                AutoFillerServiceHelper.pushBrowserTutorialDisplayedEvent(view.getContext());
                if (state == OverlayViewState.AUTO_INJECTION) {
                    AutoFillerServiceHelper.pushInjectLastUrl(view.getContext());
                }
                OverlayBrowserTutorialWindow.showOverlay(view.getContext(), state, this.formTypes);
            }
        }
    }

    private static void setTimeoutTimer(Context context, AutoFillerService.Target target) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The dismissal broadcast fires 120000 ms (two minutes) of elapsed real time from now.
        // Because the PendingIntent is rebuilt the same way each time, a new call replaces the
        // earlier alarm and restarts the countdown.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 120000L,
                getOverlayDismissIntent(context, target));

        PBLog.debug();
    }

    /**
     * Cancel the alarm that will be used to dismiss the AutoFiller when the timeout
     * has expired
     */
    private static void cancelTimeoutTimer(Context context, AutoFillerService.Target target) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel the last timeout timer, if there is one
        mgr.cancel(getOverlayDismissIntent(context, target));
        PBLog.debug();
    }

    private static PendingIntent getOverlayDismissIntent(Context context, AutoFillerService.Target target) {
        Intent intent = new Intent();
        intent.setAction("com.ixvafen.passwordbox.action.DISMISS_OVERLAY");
        // The receiver reads the target's enum name to know which overlay to dismiss.
        intent.putExtra("com.ixvafen.passwordbox.TARGET_OVERLAY", target.name());

        // The fixed request code and action make set and cancel resolve to the same PendingIntent.
        return PendingIntent.getBroadcast(context, 232, intent, 134217728);
    }

    private StandOutLayoutParams getParams(int id) {
        // The fallback overlay is full screen width with wrapped height. With no saved info it
        // sits at (0,50) for external apps and at (0,0) for Chrome; otherwise it uses the stored
        // x/y.
        StandOutLayoutParams params = overlaySupport.getParams(getApplicationContext(), WINDOW_ID, getFlags(WINDOW_ID), getDisplay());
        if (params == null) {
            Dimensions dimensions = ScreenUtil.getScreenDimensions(getApplicationContext());

            if (overlayInfo == null) {
                if (target == AutoFillerService.Target.EXTERNAL_APP) {
                    params = new StandOutLayoutParams(id, dimensions.width, WindowManager.LayoutParams.WRAP_CONTENT
                            , 0, 50, getFlags(id), getDisplay());
                } else {
                    params = new StandOutLayoutParams(id, dimensions.width, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, getFlags(id), getDisplay());
                }

            } else {
                int xPos = overlayInfo.getX();
                int yPos = overlayInfo.getY();

                params = new StandOutLayoutParams(id, dimensions.width, WindowManager.LayoutParams.WRAP_CONTENT, xPos, yPos, getFlags(id), getDisplay());
            }
        }
        return params;
    }

    private static void showOverlay(Context context, OverlayViewState state, OverlayInfo overlayInfo, String url, Map<String, Object> loginFormInfo, AutoFillerService.Target target) {
        // The service starts only when no window exists, so later calls do not update a visible
        // overlay and only restart the timer.
        if (!windowCreated) {
            Intent intent = getShowIntent(context, OverlayWindow.class, WINDOW_ID);
            intent.putExtra(BUNDLE_OVERLAY_STATE, state.name());

            if (overlayInfo != null) {
                intent.putExtra(BUNDLE_OVERLAY_INFO, overlayInfo);
            }
            if (target != null) {
                intent.putExtra(BUNDLE_OVERLAY_TARGET, target.name());
            }
            if (url != null) {
                intent.putExtra(BUNDLE_OVERLAY_DOMAIN, url);
            }
            // The map keys become the form-type list. ASSET accounts take precedence; credit cards
            // are sent only without ASSET, and identities only with cards. For example,
            // {CREDIT_CARD, PERSONAL_ID} sends both names, the cards and the identities.
            if (loginFormInfo != null) {
                ArrayList<String> keys = new ArrayList<String>();
                keys.addAll(loginFormInfo.keySet());
                intent.putStringArrayListExtra(BUNDLE_OVERLAY_FORMS, keys);

                if (loginFormInfo.containsKey(FormalFormType.ASSET.name())) {
                    intent.putParcelableArrayListExtra(BUNDLE_OVERLAY_ACCOUNTS,
                            (ArrayList<? extends Parcelable>) loginFormInfo.get(FormalFormType.ASSET.name()));
                } else if (loginFormInfo.containsKey(FormalFormType.CREDIT_CARD.name())) {
                    intent.putParcelableArrayListExtra(BUNDLE_OVERLAY_CREDIT_CARDS,
                            (ArrayList<? extends Parcelable>) loginFormInfo.get(FormalFormType.CREDIT_CARD.name()));
                    if (loginFormInfo.containsKey(FormalFormType.PERSONAL_ID.name())) {
                        intent.putParcelableArrayListExtra(BUNDLE_OVERLAY_IDENTITIES,
                                (ArrayList<? extends Parcelable>) loginFormInfo.get(FormalFormType.PERSONAL_ID.name()));
                    }
                }
            }
            context.startService(intent);
            // Set right after the start request, so a second show that arrives before the service
            // runs still skips the restart.
            windowCreated = true;
        } // We have a window and we don't update it
        // Runs even when a window already exists, so every show pushes the two-minute timeout
        // back.
        setTimeoutTimer(context, target);
    }

    public static void showAppOverlayForTutorial(Context context, OverlayViewState state, Map<String, Object> loginFormInfo, SimpleSignature signature, int step, String message) {
        // Builds a tutorial overlay from the signature's package name, the step and the message,
        // then shows it as an external-app overlay.
        OverlayInfo overlayInfo = OverlayInfoBuilder.createTutorialOverlay(context, signature.getPackageName(), step, message);

        showOverlay(context, state, overlayInfo, null, loginFormInfo, AutoFillerService.Target.EXTERNAL_APP);
    }

    public static void showAppOverlay(Context context, OverlayViewState state, Map<String, Object> loginFormInfo, OverlayInfo overlayInfo) {
        showOverlay(context, state, overlayInfo, null, loginFormInfo, AutoFillerService.Target.EXTERNAL_APP);
    }

    public static void showBrowserOverlay(Context context, OverlayViewState state, String url, Map<String, Object> loginFormInfo) {
        // Browser overlays carry the detected URL and no saved position.
        showOverlay(context, state, null, url, loginFormInfo, AutoFillerService.Target.CHROME);
    }

    public static void closeOverlay(Context context, AutoFillerService.Target target) {
        if (windowCreated) {

            // Because of the guard, this always flips true to false, which lets the next show
            // start the service again.
            OverlayWindow.windowCreated = !OverlayWindow.windowCreated;

        }
        // The pending alarm is cancelled before the window closes, so the timeout does not fire
        // later for an overlay that is already gone.
        cancelTimeoutTimer(context, target);
        StandOutWindow.close(context, OverlayWindow.class, WINDOW_ID);
    }
}
