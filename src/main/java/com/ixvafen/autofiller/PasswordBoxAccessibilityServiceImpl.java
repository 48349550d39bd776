package com.ixvafen.autofiller;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.autofiller.AutoFillerStateMachine.State;
import com.ixvafen.autofiller.BrowserMachine.BrowserState;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;
import com.ixvafen.autofiller.model.SimpleSignature;
import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.PasswordBoxAccessibilityService;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import javax.inject.Inject;

/**
 * Accessibility entry point. Events are routed either to browserMachine (supported browsers, or
 * any app while a browser fill is in progress) or to stateMachine (third-party apps).
 */
public class PasswordBoxAccessibilityServiceImpl extends PasswordBoxAccessibilityService {
	private static final String TAG = PasswordBoxAccessibilityServiceImpl.class.getSimpleName();
	private static final String DEFAULT_LAUNCHER = "com.android.launcher";
	int bugsenseCounter = 0;

	@Inject SimpleSignatureDAO simpleSignatureDAO;
	@Inject SharedPreferencesHelper sharedPref;

	@Override public void onCreate() {
		super.onCreate();
		PBLog.g();
	}

	@Override protected void onServiceConnected() {
		PBLog.g();
		// Below API 14 the configuration is set in code: window state changes only, with a 100 ms
		// notification timeout. On later APIs setServiceInfo is not called here.
		if (Build.VERSION.SDK_INT < 14) {
			AccessibilityServiceInfo info = new AccessibilityServiceInfo();
			info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
			info.flags = AccessibilityServiceInfo.DEFAULT;
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
			info.notificationTimeout = 100;
			setServiceInfo(info);
		}

		PackageManager pm = getApplicationContext().getPackageManager();
		try {
			// The installed browser's versionCode is passed to browserMachine. If that package is
			// not installed, the exception is caught and no version is set.
			PackageInfo pi = pm.getPackageInfo("com.android.chrome", PackageManager.GET_GIDS);
			if (pi != null) {
				browserMachine.setBrowserVersion(pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			PBLog.k();
		}
		// Invoke Service after Accessibility Service is started
		AutoFillerService.invokeService(getApplicationContext());

	}

	@Override public void onInterrupt() {
	}

	/**
	 * Returning false means onRebind is never requested when clients bind again.
	 */
	@Override public boolean onUnbind(Intent intent) {
		return false;
	}

	/**
	 * Access events start here. Sort them according to their type and react accordingly.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @Override public void onAccessibilityEvent(AccessibilityEvent event) {
		// Everything thrown while handling one event is caught here so it cannot escape the
		// callback. Exceptions are reported; other Throwables are only logged.
		try {

			if (event == null) return;

			if (event.getPackageName() == null) {
				return;
			} else {
				String packageName = event.getPackageName().toString();
				// Packages that are neither a supported browser nor accepted by
				// SignatureBuilder.isValidPackage are dropped before any node is read.
				if (isBrowserPackageName(packageName) == false && SignatureBuilder.isValidPackage(getApplicationContext(), packageName) == false) {
					return;
				}
				String.format("onAccessibilityEvent() [%d,%s]", event.getEventType(), event.getPackageName());
			}
			PBLog.g();

			// Feeds bugsensePerformanceMonitoring. Events that return early are never timed.
			long start = System.currentTimeMillis();

			//if source is empty, process only if it's the initial launcher loading with DEFAULT_LAUNCHER
			if (isNotRelevantEvent(event)) {
				return;
			}

			// Exclude PasswordBox App
			if (isIgnorableEvent(event)) {
				return;
			}

			new StringBuilder("Event type received: ").append(event.getEventType()).append(": ").append(
				AccessibilityEvent.eventTypeToString(event.getEventType()));
			PBLog.g();

			String packageName = event.getPackageName().toString();

			// The browser route wins. Third-party handling only sees events that fail
			// validatesChromeConditions, and only when the user enabled it.
			if (validatesChromeConditions(packageName)) {
				// If any of the above are true, will process chrome events
				if (!processEventForChrome(event, packageName)) return;
			} else {

				// Process third party apps only if user chose to include them
				if (!getSharedPrefs().isLogTo3rdPartyApps()) return;
				if (!processEventForThirdPartyApps(event, packageName)) return;
				// Switching to another app while browserMachine is mid-flow (any state but IDLE or
				// REPROMPT_VALID_PWD) reports the browser as dismissed.
				if ((browserMachine.getCurrentState() != BrowserState.IDLE
					&& browserMachine.getCurrentState() != BrowserState.REPROMPT_VALID_PWD)) {
					// the browser machine is not idle, so inform it that the browser was dismissed
					AutoFillerServiceHelper.pushBrowserDismissedEvent(getApplicationContext());
				}
			}

			new StringBuilder("Finished handling event in ").append(System.currentTimeMillis()-start).append(" ms");
			PBLog.g();

			bugsensePerformanceMonitoring(start);
		} catch (Exception e) {
			new StringBuilder("onAccessibilityEvent: Exception class:").append(e.getClass().toString());
			PBLog.c();
			BugSenseHandler.sendException(e);
		} catch (Throwable t) {
			// Throwables are logged but not reported
			new StringBuilder("onAccessibilityEvent: Throwable class:").append(t.getClass().toString());
			PBLog.c();
		}
	}

	/**
	 * Drops source-less events unless they come from DEFAULT_LAUNCHER. The package name is
	 * non-null here because onAccessibilityEvent already returned on null.
	 */
	private boolean isNotRelevantEvent(AccessibilityEvent event) {
		//if source is empty, process only if it's the initial launcher loading with DEFAULT_LAUNCHER
		return (event == null || event.getSource() == null && !DEFAULT_LAUNCHER.equals(event.getPackageName().toString()));
	}

	/**
	 * Always false when pref_1tap_log_over_chrome_apps is off; an unset preference counts as on.
	 * AUTO_LOGIN_ACTIVE counts as idle here, unlike in the dismissed checks.
	 */
	private boolean validatesChromeConditions(String packageName) {
		boolean validatedChromeConditions = false;
		if (getSharedPrefs().prefs.getBoolean("pref_1tap_log_over_chrome_apps", true)) {
			// Check if the browser machine is in any state other than IDLE, REPROMPT_VALID_PWD or
			// AUTO_LOGIN_ACTIVE. If so, will not worry about browser package name check
			boolean inActivePasswordFillingMode = (browserMachine.getCurrentState() != BrowserState.IDLE
				&& browserMachine.getCurrentState() != BrowserState.REPROMPT_VALID_PWD
				&& browserMachine.getCurrentState() != BrowserState.AUTO_LOGIN_ACTIVE);

			if (inActivePasswordFillingMode) {
				// We have an active password fill over, we can filter the event here even if not a chrome browser
				validatedChromeConditions = true;
			} else {
				// Otherwise only events of supported browsers are handled here
				validatedChromeConditions = isBrowserPackageName(packageName);
			}
		}
		return validatedChromeConditions;
	}

	/**
	 * Case-insensitive match against the keys of BrowserMachine.supportedBrowsers.
	 */
	private boolean isBrowserPackageName(String packageName) {
		boolean isBrowserPackageName = false;
		for (String supportedBrowser : BrowserMachine.supportedBrowsers.keySet()) {
			if (supportedBrowser.equalsIgnoreCase(packageName)) {
				isBrowserPackageName = true;
				break;
			}
		}
		return isBrowserPackageName;
	}

	/**
	 * Returns false only when the third-party fallback fails. If browserMachine rejects the event
	 * and third-party logging is on, the event is retried as a third-party event.
	 */
	private boolean processEventForChrome(AccessibilityEvent event, String packageName) {
		if (!browserMachine.handleEvent(event)) {
			PBLog.d();
			if (getSharedPrefs().isLogTo3rdPartyApps()) {
				if (!processEventForThirdPartyApps(event, packageName)) return false;
				if ((browserMachine.getCurrentState() != BrowserState.IDLE
					&& browserMachine.getCurrentState() != BrowserState.REPROMPT_VALID_PWD)) {
					// the browser machine is not idle, so inform it that the browser was dismissed
					AutoFillerServiceHelper.pushBrowserDismissedEvent(getApplicationContext());
				}
			}
		} else {
			PBLog.d();
		}
		// Runs whether or not browserMachine accepted the event.
		if (stateMachine.getState() != State.IDLE) {
			AutoFillerServiceHelper.pushInteractionComplete(this);
		}
		return true;
	}

	/**
	 * Returns true only when the event reached stateMachine. Only window state and content changes
	 * qualify, and any exception yields false.
	 */
	private boolean processEventForThirdPartyApps(AccessibilityEvent event, String packageName) {
		boolean success = false;
		try {
			boolean isWindowStateChanged = event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
			boolean isWindowContentChanged = event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
			// check if the event type is handled
			if (isWindowStateChanged // windows state
				|| isWindowContentChanged) {// window content

				SimpleSignature simpleSignature = null;
				//check if it's a common app, signaturebuilder valid, and included in db
				if (event.getSource() != null && SignatureBuilder.isValidPackage(getApplicationContext(), packageName) && simpleSignatureDAO.isPackageIncluded(packageName)) {

					//build digital print
					PBLog.g();
					SignatureAccessibilityNodeInfo signatureAccessibilityNodeInfo = SignatureBuilder.getSignature(getApplicationContext(), event);

					if (signatureAccessibilityNodeInfo.containsSignificantNodes()) {
						simpleSignature = SimpleSignature.generateSignature(getBaseContext(), signatureAccessibilityNodeInfo);
					} else {
						PBLog.g();
					}
				} else {
					PBLog.g();
				}

				// The signature may still be null here. Launcher events without a source are
				// delivered too.
				if (event.getSource() != null || DEFAULT_LAUNCHER.equals(packageName)) {
					stateMachine.receiveEvent(simpleSignature, event);
					success = true;
				}

			}

		} catch (Exception e) {
			PBLog.k();
		}
		return success;
	}

	/**
	 * Buckets the elapsed time, e.g. 4200 ms gives "3s-5s", 5000 gives "5s-15s" and 15000 gives
	 * "15s+". Exactly 3000 ms is not reported.
	 */
	private void bugsensePerformanceMonitoring(long start) {
		long end = System.currentTimeMillis();
		long diff = end - start;
		if (diff > 3000) {
			String bugSenseMessage = (diff > 3000 && diff < 5000 ? String.format("onAccessibilityEvent() performance issue: 3s-5s")
				:
			
			diff >= 5000 && diff < 15000 ? String.format("onAccessibilityEvent() performance issue: 5s-15s")
				:
				String.format("onAccessibilityEvent() performance issue: 15s+"));

			BugSenseHandler.sendEvent(bugSenseMessage);

			bugsenseCounter += 1;
		}
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not restart the service after killing it unless a start is pending.
		return Service.START_NOT_STICKY;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This ensures we don't process events originating from the PBAcessibilityService for the PB app,
	 * in particular for the Main Activity.
	 */
	private boolean isIgnorableEvent(AccessibilityEvent event) {

		// Not null here, since onAccessibilityEvent already returned when the package name was
		// null. Only events from this app's own package can be ignored.
		String packageNameOfEvent = event.getPackageName().toString();

		String classNameOfEvent = "";

		if (event.getClassName() != null) {
			classNameOfEvent = event.getClassName().toString();
		}

		String packageName = getApplicationContext().getPackageName();

		return packageName.equals(packageNameOfEvent) && !MainActivity.class.getCanonicalName().equals(classNameOfEvent);

	}

	/**
	 * Falls back to a locally built helper when injection has not set sharedPref, and keeps it for
	 * later calls.
	 */
	private SharedPreferencesHelper getSharedPrefs() {
		if (sharedPref == null) {
			sharedPref = new SharedPreferencesHelper(getApplicationContext());
		}
		return sharedPref;
	}

}
