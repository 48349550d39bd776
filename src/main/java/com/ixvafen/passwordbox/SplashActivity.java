/*
 * Launch screen that chooses where the user goes next from the session state events it receives on
 * the bus. onCreate injects dependencies, may show the kill-switch alert, starts the kill-switch
 * fetch and records analytics. While resumed, handleSessionState sends NONE to auto-login, sign-in
 * or the tour, ESTABLISHING to the splash animation, and ACTIVE to the main screen. Before main it
 * may run a fingerprint or PIN activity, tracked by authLaunched and authFinished, and
 * onActivityResult picks the route back up when that activity returns. A failed login with error
 * code -1 logs out and returns to sign-in.
 */
package com.ixvafen.passwordbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.business.KillSwitch;
import com.ixvafen.passwordbox.business.KillSwitch$KillSwitchMainCallback;
import com.ixvafen.passwordbox.business.KillSwitchWebGetJSONTask;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SPassHelper;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.pincode.FingerprintActivity;
import com.ixvafen.passwordbox.ui.pincode.PincodeActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONObject;

//
// Splash handles asking the user for the PIN or fingerprint, then opens the main screen
// once the session is active.
//
public class SplashActivity extends Activity {
   private static final String TAG = SplashActivity.class.getSimpleName();
   @Inject AnalyticsToolbox analytics;
   @Inject KillSwitch killSwitch;
   @Inject SessionManager sessionManager;
   @Inject Bus bus;
   @Inject SharedPreferencesHelper prefsHelper;

   /**
    * Holds the last state received; onActivityResult compares it with ACTIVE to decide whether to
    * open main at once or wait.
    */
   private SessionState sessionState;

   /**
    * Set by checkLocalAuth when it starts a PIN or fingerprint activity, and it keeps a second one
    * from being started.
    */
   private boolean authLaunched = false;
   /**
    * Set when that activity returned OK before the session was ACTIVE, so the later ACTIVE event
    * may open main.
    */
   private boolean authFinished = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Crashlytics.start(this);
      getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.splash_background)));
      setContentView(R.layout.activity_splash);

      // Inject dependencies
      if (getApplication() instanceof PasswordBoxApplicationSupport) {
         ((PasswordBoxApplicationSupport)getApplication()).getObjectGraph().inject(this);
      }
      else {
         // Without the object graph every @Inject field would stay null, so creation stops here.
         throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
      }

      // Resetting the flag ties it to this launch: it turns true only when the alert below is
      // shown, and handleSessionState stops routing while it is true.
      prefsHelper.setKillSwitchActivated(false);
      
      // if the kill switch is engaged, an alert pops up
      boolean killSwitchActivated = prefsHelper.isKillSwitchActivated();
      if ((this.killSwitch.isKillSwitchEngaged()) && (!killSwitchActivated)) {

         // Dismissing the alert by back or by an outside touch exits the process with status 1,
         // and the upgrade button's listener receives the same cancel listener.
         DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               System.exit(1);
            }
         };

         new AlertDialog.Builder(this)
               .setTitle(getString(R.string.kill_switch_title).toUpperCase())
               .setMessage(R.string.kill_switch_message)
               .setPositiveButton(getString(R.string.kill_switch_upgrade).toUpperCase(), killSwitch.new DefaultDialogListener(this, cancelListener))
               .setOnCancelListener(cancelListener)
               .create().show();

         // Set after the alert is shown, so session events arriving from now on are ignored.
         prefsHelper.setKillSwitchActivated(true);               
      }
      // The minimum version is fetched at each start and stored; the next start checks it.
      new KillSwitchWebGetJSONTask(new KillSwitch$KillSwitchMainCallback(getApplicationContext()))
            .execute(ServerSetting.url("https://api0.example/api/0/kill_switch"));
      
      // optedOut is a static flag, and recordAppOpen sets it; while it is true, no open event and
      // no alive signal are sent from here.
      if (!AnalyticsToolbox.optedOut) {
         analytics.trackEvent("Opened mobile app");

         if (AnalyticsToolbox.isAliveSignalDue(getApplicationContext())) {
            analytics.sendImAlive(getApplicationContext(), false);
         }
      }
      // Runs whether or not analytics is opted out.
      AnalyticsToolbox.updateLocaleProperties(this);
   }


   @Override
   protected void onResume() {
      super.onResume();
      // Registered only while resumed, so login and session events posted while paused do not
      // reach this activity.
      bus.register(this);
   }

   @SuppressWarnings("unused")
   @Subscribe
   public void handleLoginResultEvent(LoginResultEvent loginResultEvent) {
      // Only the pair FAIL with errorCode -1 leads to logout; other failures are ignored here.
      if (loginResultEvent.state == LoginResultEvent.State.FAIL && loginResultEvent.errorCode == -1) {
         sessionManager.logout();
         returnToSignIn();
      }
   }


   @Subscribe
   public void handleSessionState(SessionState ss) {
      // Stored before the early return, so onActivityResult sees the latest state even when
      // routing is skipped.
      sessionState = ss;
      // While the kill-switch alert is up the splash stays, so the alert can only end the app. A
      // splash that has left (for sign-in when the fingerprint can't be used, while the auto-login
      // it started goes on) opens nothing more.
      if (prefsHelper.isKillSwitchActivated() || isFinishing()) {
         return;
      }
      String tag = TAG;
      String.format("handleSessionState(%s)", ss.toString());
      PBLog.d();
      boolean authRequired;
      switch(ss) {
         case NONE:
            authRequired = false;
            // Example: a returning user whose auto-login returns false gets authRequired false
            // with hasLoggedInOnce true and goes to sign-in; a user who never logged in skips the
            // attempt and goes to the tour.
            boolean hasLoggedInOnce = sessionManager.hasLoggedInOnce();
            if (hasLoggedInOnce) {
               // try to auto log in... if works, authRequired will be true
               authRequired = sessionManager.tryAutoLogin();
            }

            if (authRequired) {
               inflateStub();
            }
            else {

               if (hasLoggedInOnce) {
                  returnToSignIn();
               }
               else {
                  // this is a first-time user
                  TourActivity.launch(this);
                  finish();
               }
            }
            break;
         case ESTABLISHING:
            // While the session is being established, the animation shows and local auth may start
            // at the same time.
            inflateStub();
            break;
         case ACTIVE:
            // Example: with a PIN set and ACTIVE arriving first, checkLocalAuth sets authLaunched
            // while authFinished is false, so main waits for onActivityResult; with no PIN or
            // fingerprint, nothing launches and main opens now.
            checkLocalAuth();
            if (!authLaunched || authFinished) {
               openMain();
            }
            break;
         default:
            break;
      }
   }

   private void inflateStub() {
      // After the first inflate the stub is gone from the layout, so later calls skip inflation
      // and only re-run checkLocalAuth.
      ViewStub vs = (ViewStub) findViewById(R.id.splash_animation_stb);
      if (vs != null) {
         vs.inflate();
      }

      checkLocalAuth();
   }

   private void checkLocalAuth() {
      // Both launch paths set authLaunched first, so each activity instance starts at most one
      // local check.
      if (!authLaunched) {
         if (prefsHelper.isFingerprintUnlockEnabled()) {
            if (SPassHelper.isFingerprintSupported(this) && SPassHelper.hasRegisteredFingerprints(this)) {
               authLaunched = true;
               startActivityForResult(FingerprintActivity.createIntent(this), 42379);
            }
            else {
               // Fingerprint unlock is on but cannot be used, so both fingerprint and PIN unlock
               // are turned off before the user is sent to sign-in.
               prefsHelper.setFingerprintUnlock(false);
               prefsHelper.setPinCodeEnabled(false);

               Toast.makeText(SplashActivity.this, R.string.fingerprint_unusable, Toast.LENGTH_LONG).show();

               finish();

               // The cast picks the KickedOutCause overload; a bare null would be ambiguous with
               // the String overload used by TourActivity.
               SignInActivity.launch(this, (SignInActivity.KickedOutCause) null);
               sessionManager.logout();
            }
         }
         else if (prefsHelper.isPinCodeConfigured()) {
            authLaunched = true;
            // With neither fingerprint nor PIN configured, no branch runs and authLaunched stays
            // false.
            startActivityForResult(PincodeActivity.createIntent(this), 42378);
         }
      }
   }

   private void returnToSignIn() {
      SignInActivity.launch(this, (SignInActivity.KickedOutCause) null);
      finish();
   }

   private void openMain() {
      MainActivity.launch(this, MainActivity.LaunchMode.LOGIN_MODE);
      // Finishing here means back from the main screen does not return to the splash.
      finish();
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Pairs with the register in onResume.
      bus.unregister(this);
   }


   @Override
   protected void onStart() {
      super.onStart();

   }


   @Override
   protected void onStop() {
      super.onStop();

   }

   /**
    * Determines if "I Installed" Alive Signal should be sent if the app has now been installed for the first time
    * and if the "I Opened" Alive Signal should be sent for an app opening
    *
    * @param aContext
    */
   public static void recordAppOpen(Context aContext) {
      SharedPreferencesHelper helper = new SharedPreferencesHelper(aContext);
      // 0 means no version code was ever stored, which marks a first install: the install signal
      // is sent and the current versionCode is stored, so later calls skip this block; if the
      // package lookup fails, nothing is stored and the next call sends the signal again.
      int lastAppVersionCode = helper.prefs.getInt("pref_last_version_code", 0);

      if (lastAppVersionCode == 0) {
         JSONObject context = new JSONObject();
         AnalyticsToolbox.sendSignal(aContext, "Installed mobile app", context);

         try {
            int currentAppVersionCode = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
            helper.prefs.edit().putInt("pref_last_version_code", currentAppVersionCode).commit();
         }
         catch (PackageManager.NameNotFoundException e) {
            BugSenseHandler.sendException(e);
         }
      }

      // When no toolbox instance exists, no open event or alive signal is sent from here.
      if (AnalyticsToolbox.getInstance() != null) {
         AnalyticsToolbox.getInstance().trackEvent("Opened mobile app");
         AnalyticsToolbox.getInstance().sendImAlive(aContext, false);
      }

      // Afterwards onCreate sees optedOut set and skips its own open event and alive signal.
      AnalyticsToolbox.optedOut = true;
   }

   @Override
   public void startActivity(Intent intent) {
      super.startActivity(intent);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Both local-auth request codes, PIN and fingerprint, are handled alike.
      if (requestCode == 42378 || requestCode == 42379) {

         // A result other than OK finishes the splash with no route. OK opens main at once if the
         // session is already ACTIVE; otherwise authFinished lets the later ACTIVE event open
         // main.
         if (resultCode != RESULT_OK) {
            finish();
         }
         else if (sessionState == SessionState.ACTIVE) {
            openMain();
         }
         else {
            authFinished = true;
         }
      }
   }
}
