/*
 * Runs the settings screen: it inflates the preference XML, attaches click and change handlers to
 * the entries, and keeps switches and summaries in step with stored preferences and with the plan
 * type reported by FreemiumService. The injected fields and socialSharing are only set in
 * onViewCreated, so every later lifecycle method and handler relies on that step having run.
 * onResume rebuilds the handlers through initPreferences and registers on the Otto bus, and
 * onPause unregisters. Bus service-level events enable or disable a fixed list of entries, while
 * SharedPreferences changes refresh the matching switch or summary. The social sharing callbacks
 * live from onStart to onStop, and activity results are forwarded to them.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.VideoActivity;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.onetap.OTAUpdateService;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.business.SocialSharing;
import com.ixvafen.passwordbox.model.Plan;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.AppStoreHelper;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.SPassHelper;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.AlertMessage;
import com.ixvafen.passwordbox.ui.freemium.AccountProfileFragment;
import com.ixvafen.passwordbox.ui.freemium.PremiumLimitedFragment;
import com.ixvafen.passwordbox.ui.freemium.PremiumUnlimitedFragment;
import com.ixvafen.passwordbox.ui.preference.AutoLockPreference;
import com.ixvafen.passwordbox.ui.preference.Update1TapAppsPreference;
import com.ixvafen.passwordbox.ui.rewards.RewardsFragment;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jraf.android.backport.switchwidget.TwoStatePreference;

/**
 * Receives SharedPreferences changes from the helper's store between onViewCreated, where it
 * registers, and onDestroy, where it unregisters.
 */
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, BackButtonGuardRail {

    // Preferences that are only enabled while the JS bridge service level is available
    private static final String[] serviceDependentPrefKeys = new String[] {
        "pref_share_facebook",
        "pref_share_twitter",
        "pref_share_email",
        "pref_rate_this_app",
        "pref_auto_sync",
        "pref_change_master_password",
        "pref_sec_autolock",
        "pref_password_visibility",
        "pref_video_tutorials",
        "pref_send_feedback",
        "pref_1tap_wizard",
        "pref_1tap_dismissed",
        "pref_account_rewards",
        "pref_1tap_update_settings"
    };

    /**
     * These stay null until the object-graph injection in onViewCreated; they are package-private
     * so the inject adapter can assign them directly.
     */
    @Inject FreemiumService freemiumService;
    @Inject SharedPreferencesHelper sharedPreferencesHelper;
    @Inject Bus bus;


    /**
     * Captured in onAttach; the intro-video handler starts its activity from this reference rather
     * than from getActivity().
     */
    Activity activity;
    /**
     * Created in onViewCreated; onStart, onStop and onActivityResult dereference it, so they
     * depend on the view having been created first.
     */
    SocialSharing socialSharing;
    /**
     * Looked up once per view creation; null means no Twitter target, and the Twitter entry is
     * then removed from the screen.
     */
    Intent shareIntent;

    /**
     * Fragment.instantiate needs the public no-argument constructor, so nothing can be passed in
     * here; the context is only used to load the class.
     */
    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, SettingsFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before any view exists, so every findPreference call in the later lifecycle
        // steps can see these keys.
        addPreferencesFromResource(R.xml.settings);

        // Also called from onCreateOptionsMenu; it quietly does nothing when there is no activity
        // or no action bar yet.
        setUpActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregisterCallback in onStop.
        socialSharing.registerCallback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PasswordBoxApplicationSupport) getActivity().getApplicationContext()).getObjectGraph().inject(this);

        // This comes after the injection just above, which fills freemiumService,
        // sharedPreferencesHelper and bus; everything below, and the later lifecycle methods, use
        // those fields.
        socialSharing = new SocialSharing(this);
        // From here until onDestroy, any write to this preferences store reaches
        // onSharedPreferenceChanged, including writes made by the handlers this fragment installs.
        sharedPreferencesHelper.sharedPreferences
                .registerOnSharedPreferenceChangeListener(this);

        // The session is restored from the saved state before the Twitter intent is looked up.
        socialSharing.restoreSession(savedInstanceState);
        shareIntent = socialSharing.findTwitterIntent();
        // With no Twitter intent the entry is removed, so later lookups of pref_share_twitter
        // return null; initPreferences null-checks it for that reason.
        if (shareIntent == null) {
            Preference twitterPref = findPreference("pref_share_twitter");
            PreferenceCategory socialCategory = (PreferenceCategory) findPreference("pref_social_category");
            if(socialCategory != null && twitterPref != null) {
                socialCategory.removePreference(twitterPref);
            }
        }

        // Two events are posted: first a plain SHOW state, then this fragment's own event, but
        // only when it maps to a drawer item.
        UpdateDrawerEvent event = new UpdateDrawerEvent(this);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW));
        if (event.hasDrawerItem()) {
            bus.post(event);
        }
    }

    /**
     * Each branch re-reads the value through the helper instead of from the sharedPreferences
     * argument, and it returns quietly when the matching entry is absent; keys that are not listed
     * here are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_use_pin_code")){
            // Re-checking from isPinCodeEnabled means that turning the PIN off anywhere in the
            // store unchecks this switch as well.
            TwoStatePreference switchPreference = (TwoStatePreference) findPreference("pref_use_pin_code");
            if(switchPreference != null)
                switchPreference.setChecked(sharedPreferencesHelper.isPinCodeEnabled());
        }
        else if(key.equals("pref_unlock_fingerprint")) {
            // The same pattern as the PIN switch, driven by isFingerprintUnlockEnabled.
            TwoStatePreference switchPreference = (TwoStatePreference) findPreference("pref_unlock_fingerprint");
            if(switchPreference != null)
                switchPreference.setChecked(sharedPreferencesHelper.isFingerprintUnlockEnabled());
        }
        else if ("pref_sec_autolock".equals(key)) {
            AutoLockPreference updatePref = (AutoLockPreference)findPreference("pref_sec_autolock");
            if(updatePref != null) {
                updatePref.updateSummary();
            }
        }
        else if ("pref_1tap_update_settings".equals(key)) {
            Update1TapAppsPreference updatePref = (Update1TapAppsPreference)findPreference("pref_1tap_update_settings");
            if(updatePref != null) {
                updatePref.updateSummary();
                // Any stored setting other than NEVER (for example WIFI_ONLY) starts a full 1-Tap
                // update, but only while the fragment is still attached; NEVER only refreshes the
                // summary.
                if(sharedPreferencesHelper.getAutoUpdate1TapApps() != Update1TapAppsPreference.AutoUpdate1TapApps.NEVER && getActivity() != null) {
                    Activity activity = getActivity();
                    OTAUpdateService.startFullUpdate(activity, "https://onetap-proxy.example", AnalyticsToolbox.getDistinctId(activity));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events arrive only between here and onPause, so service-level changes are missed
        // while the screen is in the background.
        bus.register(this);
        // Handlers and summaries are rebuilt on every resume, so reward hints and plan-dependent
        // entries reflect the plan as it is now.
        initPreferences();
        AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen", new Props("view_context", "settings_index"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the register call in onResume.
        bus.unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances registerCallback in onStart.
        socialSharing.unregisterCallback();
    }

    @Override
    public void onDestroy() {
        // The listener is dropped before super.onDestroy; this relies on the helper having been
        // injected in onViewCreated.
        sharedPreferencesHelper.sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item without acting on it, which reports each item as handled.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The action bar look is applied again whenever the options menu is created.
        setUpActionBar();
    }

    private void setUpActionBar() {
        // When this guard fails, setHasOptionsMenu is not called from here either.
        if(getActivity() != null && getActivity().getActionBar() != null) {
            ActionBar ab = getActivity().getActionBar();
            ab.setLogo(R.drawable.caret_back);
            setHasOptionsMenu(true);
            // The up arrow is enabled only when isNotRegular is false for the activity.
            if(!LocalContextTools.isNotRegular(getActivity())) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
            // Drops any custom view so that the title set below is the one that shows.
            ab.setCustomView(null);
            ab.setDisplayShowCustomEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowHomeEnabled(true);

            ab.setTitle(R.string.prefs_settings);
            ab.show();
        }
    }

    /**
     * For each listed key that is present, the entry is enabled only when the level is JS_BRIDGE
     * and disabled for any other level; setShouldDisableView(true) also greys out its view. Keys
     * that are missing, such as a removed Twitter entry, are skipped.
     */
    @Subscribe
    public void handleServiceAvailabilityChangeEvent(ServiceManager.ServiceLevelEvent event) {
        ServiceLevel serviceLevel = event.serviceLevel;

        for(String keyName: serviceDependentPrefKeys) {
            Preference pref = findPreference(keyName);
            if (pref != null) {
                pref.setShouldDisableView(true);
                pref.setEnabled(serviceLevel == ServiceLevel.JS_BRIDGE);
            }
        }
    }

    /**
     * Called from onResume and called again by the PIN, fingerprint and 1-Tap update handlers;
     * each run replaces listeners rather than adding more, because a Preference holds one click
     * listener and one change listener. Lookups without a null check, such as pref_share_email,
     * pref_help and pref_1tap_wizard, need those keys in R.xml.settings.
     */
    final void initPreferences() {
        Preference shareFB = findPreference("pref_share_facebook");
        if(shareFB != null){
            shareFB.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    socialSharing.shareOnFacebook();
                    // Returning false leaves the click unconsumed, so any default action on the
                    // preference, such as an attached intent, still runs.
                    return false;
                }
            });
        }

        Preference shareTwitter = findPreference("pref_share_twitter");
        if(shareTwitter != null) {
            shareTwitter.setOnPreferenceClickListener(new OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Uses the intent found in onViewCreated; this entry only exists when that
                    // intent was non-null.
                    socialSharing.shareOnTwitter(shareIntent);
                    return false;
                }
            });
        }

        final Preference shareEmail = findPreference("pref_share_email");
        shareEmail.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                socialSharing.shareByEmail();
                return false;
            }
        });

        Preference openFeedback = findPreference("pref_send_feedback");
        openFeedback.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The feedback screen is told whether the current plan is a free account.
                boolean isFree = freemiumService.getPlanType().isFreeAccount();
                FragmentUtils.addFragment(getActivity(),
                        SendFeedbackFragment.newInstance(getActivity(), true,
                                isFree));
                return false;
            }
        });
        Preference openAutoSync = findPreference("pref_auto_sync");
        openAutoSync.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(),
                        AutoSyncFragment.newInstance(getActivity()));
                return false;
            }
        });
        Preference changeMstPwd = findPreference("pref_change_master_password");
        changeMstPwd.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(),
                        ChangeMasterPasswordFragment.newInstance(getActivity()));
                return false;
            }
        });
        Preference videoIntro = findPreference("pref_video_intro");
        videoIntro.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The video is started on the captured activity with request code 13, so its
                // result goes to the activity and not to this fragment's onActivityResult.
                activity.startActivityForResult(VideoActivity.newDefaultIntent(activity), 13);
                return false;
            }
        });
        Preference videoTuts = findPreference("pref_video_tutorials");
        videoTuts.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), VideoTutorialsFragment.newInstance(getActivity()));
                return false;
            }
        });
        // The help topics open from the settings' help section.
        findPreference("pref_help").setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), HelpFragment.newInstance(getActivity()));
                return true;
            }
        });


        Preference autoLockPref = findPreference("pref_sec_autolock");
        autoLockPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // When isNotRegular is true, the auto-lock screen opens as a dialog and the
                // summary refreshes when it is dismissed; otherwise it is added as a full fragment
                // with no dismiss hook.
                if(LocalContextTools.isNotRegular(getActivity())) {
                    AutoLockFragment f = (AutoLockFragment) AutoLockFragment.newInstance(getActivity());
                    // The cast relies on pref_sec_autolock being an AutoLockPreference, as
                    // onSharedPreferenceChanged also assumes.
                    f.onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((AutoLockPreference) preference).updateSummary();
                        }
                    };
                    FragmentUtils.showDialog(getActivity(), f);
                } else {
                    FragmentUtils.addFragment(getActivity(), AutoLockFragment.newInstance(getActivity()));
                }
                return false;
            }
        });
        Preference rateApp = findPreference("pref_rate_this_app");
        if(rateApp != null) {
            rateApp.setOnPreferenceClickListener(new OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The freemium service is passed along with the activity.
                    AppStoreHelper.openAppStore(getActivity(), freemiumService);
                    return false;
                }
            });
        }
        Preference pwdVis = findPreference("pref_password_visibility");
        pwdVis.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), PasswordVisibilityFragment.newInstance(getActivity()));
                return false;
            }
        });

        Preference accountInfo = findPreference("pref_account_profile");
        if(accountInfo != null) {
            accountInfo.setOnPreferenceClickListener(new OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Only the listed plan types open a screen: FREE_TRIAL_25 opens the profile,
                    // FREE_UNLIMITED opens the unlimited page, and both YEAR_12 and MONTH_2 open
                    // the limited page. Any other type falls to default, and the click does
                    // nothing visible.
                    if (freemiumService != null) {
                        Plan.Type planType = freemiumService.getPlanType();
                        switch (planType) {
                            case FREE_TRIAL_25:
                                FragmentUtils.addFragment(getActivity(),
                                        AccountProfileFragment.newInstance(getActivity(), false));
                                break;
                            case FREE_UNLIMITED:
                                FragmentUtils.addFragment(getActivity(),
                                        PremiumUnlimitedFragment.newInstance(getActivity()));
                                break;
                            case YEAR_12:
                            case MONTH_2:
                                FragmentUtils.addFragment(getActivity(),
                                        PremiumLimitedFragment.newInstance(getActivity()));
                                break;
                            default:
                                break;
                        }
                    }
                    return true;
                }
            });
        }
        Preference accountRewards = findPreference("pref_account_rewards");
        if(accountRewards != null) {
            accountRewards.setOnPreferenceClickListener(new OnPreferenceClickListener(){

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A rewards-access analytics signal with settings as its trigger context is
                    // sent before the screen opens.
                    AnalyticsToolbox.sendSignal(getActivity(), "Accessed rewards screen", new Props("trigger_context", "settings"));
                    FragmentUtils.addFragment(getActivity(), RewardsFragment.newInstance(getActivity()));
                    return true;
                }
            });
        }
        Preference pinCodePref = findPreference("pref_use_pin_code");
        if(pinCodePref != null) {
            // A default only applies while the key has no stored value; here it is seeded from
            // whether a PIN has been configured.
            pinCodePref.setDefaultValue(sharedPreferencesHelper.isPinCodeConfigured());
            pinCodePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean shouldUpdate = false;
                    // Turning the switch on does not save it: false is returned, so the switch
                    // only moves if something later writes the key, which
                    // onSharedPreferenceChanged then reflects. Turning it off clears the PIN flag,
                    // the stored code and fingerprint unlock together, rebuilds the screen, and
                    // returns true so the off state is stored.
                    if ((Boolean) newValue) {
                        FragmentUtils.addFragment(getActivity(),
                                UsePinCodeFragment.newInstance(getActivity()));
                    } else {
                        sharedPreferencesHelper.setPinCodeEnabled(false);
                        sharedPreferencesHelper.setPinCode("");
                        sharedPreferencesHelper.setFingerprintUnlock(false);
                        initPreferences();
                        shouldUpdate = true;
                    }
                    return shouldUpdate;
                }
            });
        }
        PreferenceCategory accountSettingsCategory = (PreferenceCategory) findPreference("pref_account_settings");
        PreferenceCategory accountCategory = (PreferenceCategory) findPreference("pref_category_account");
        Preference fingerprintUnLockPref = findPreference("pref_unlock_fingerprint");
        // Without fingerprint support the entry is removed from the account settings category, so
        // on those devices it never appears.
        if(SPassHelper.isSpassAvailable(getActivity())) {
            if (fingerprintUnLockPref != null) {
                fingerprintUnLockPref.setDefaultValue(sharedPreferencesHelper.isFingerprintUnlockEnabled());
                fingerprintUnLockPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean shouldUpdate = false;
                        // Turning it on only opens the validation screen and returns false, the
                        // same as the PIN switch does.
                        if ((Boolean) newValue) {
                            FragmentUtils.addFragment(getActivity(),
                                    FingerprintValidationFragment.newInstance(getActivity()));
                        } else {
                            // Disabling fingerprint also disables and clears the PIN code, the
                            // same steps the PIN switch takes on its off path.
                            sharedPreferencesHelper.setPinCodeEnabled(false);
                            sharedPreferencesHelper.setPinCode("");
                            sharedPreferencesHelper.setFingerprintUnlock(false);
                            initPreferences();
                            shouldUpdate = true;
                        }
                        return shouldUpdate;
                    }
                });
            }
        } else {
            if(accountSettingsCategory != null && fingerprintUnLockPref != null) {
                accountSettingsCategory.removePreference(fingerprintUnLockPref);
            }
        }

        Preference clearBrowserHistoryPref = findPreference("pref_clear_browsing_history");
        clearBrowserHistoryPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), ClearBrowserHistoryFragment.newInstance(getActivity()));
                return true;
            }
        });

        Preference defaultUserNamesPref = findPreference("pref_default_username");
        defaultUserNamesPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), DefaultUsernameFragment.newInstance(getActivity()));
                return true;
            }
        });

        Preference current1TapAppsPref = findPreference("pref_1tap_status");
        current1TapAppsPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), Current1tapAppStatusFragment.newInstance(getActivity()));
                return true;
            }
        });

        // These defaults are set on every run, but like any setDefaultValue call they only take
        // effect while no value is stored.
        findPreference("pref_1tap_log_to_3rd_party_apps").setDefaultValue(true);
        findPreference("pref_1tap_log_over_chrome_apps").setDefaultValue(true);

        Preference setUp1TapWizardPref = findPreference("pref_1tap_wizard");
        setUp1TapWizardPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), AutoFillerWizardFragment.newInstance(getActivity()));
                return true;
            }
        });

        Preference dismissed1TapsPref = findPreference("pref_1tap_dismissed");
        dismissed1TapsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtils.addFragment(getActivity(), Dismissed1TapAppsFragment.newInstance(getActivity()));
                return true;
            }
        });

        // A free account with a pending reward for the action shows R.string.rewards_pending on
        // that entry; in all other cases the summary is blanked. Example: a free plan with
        // share_on_facebook pending shows the hint under Facebook, and a paid plan shows nothing.
        if(freemiumService.getPlanType().isFreeAccount() && freemiumService.isRewardPending("share_on_facebook")) {
            shareFB.setSummary(R.string.rewards_pending);
        } else {
            shareFB.setSummary("");
        }
        if(freemiumService.getPlanType().isFreeAccount() && freemiumService.isRewardPending("tell_friends")) {
            shareEmail.setSummary(R.string.rewards_pending);
        }else {
            shareEmail.setSummary("");
        }
        // Guarded because the Twitter entry may have been removed in onViewCreated.
        if(shareTwitter != null) {
            if(freemiumService.getPlanType().isFreeAccount() && freemiumService.isRewardPending("share_on_twitter")) {
                shareTwitter.setSummary(R.string.rewards_pending);
            } else {
                shareTwitter.setSummary("");
            }
        }
        if(rateApp != null) {
            if(freemiumService.getPlanType().isFreeAccount() && freemiumService.isRewardPending("rate_in_app_store")) {
                rateApp.setSummary(R.string.rewards_pending);
            } else {
                rateApp.setSummary("");
            }
        }
        // Paid accounts lose the rewards entry, which was given a click listener just above before
        // being removed.
        if(!freemiumService.getPlanType().isFreeAccount()) {
            if (accountCategory != null && accountRewards != null) {
                accountCategory.removePreference(accountRewards);
            }
        }
        Preference updatePref = findPreference("pref_1tap_update_settings");
        updatePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // The item order must match the positions in the switch below: 0 means never, 1
                // means Wi-Fi only, and 2 means at any time.
                List<String> items = new ArrayList<String>();
                items.add(getString(R.string.prefs_1tap_update_never));
                items.add(getString(R.string.prefs_1tap_update_wifi));
                items.add(getString(R.string.prefs_1tap_update_always));
                final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch(position) {
                            case 0:
                                // The enum name is stored as a string, and
                                // Update1TapAppsPreference reads it back through the helper.
                                sharedPreferencesHelper.setUpdate1TapSettings(Update1TapAppsPreference.AutoUpdate1TapApps.NEVER.name());
                                break;
                            case 1:
                                sharedPreferencesHelper.setUpdate1TapSettings(Update1TapAppsPreference.AutoUpdate1TapApps.WIFI_ONLY.name());
                                break;
                            case 2:
                                sharedPreferencesHelper.setUpdate1TapSettings(Update1TapAppsPreference.AutoUpdate1TapApps.AT_ANY_TIME.name());
                                break;
                            default:
                                // nothing to do here
                                break;
                        }
                        // Rebuilds the screen after every pick, including an out-of-range one; a
                        // changed stored value also reaches onSharedPreferenceChanged, which may
                        // start a full update.
                        initPreferences();

                    }
                };
                AlertMessage.showListMessage(getActivity(), getString(R.string.update_1tap_picker_prompt), items, listener);
                return true;
            }
        });
    }

    /**
     * Results are forwarded so the sharing flow can complete; the intro video's request code 13
     * does not reach this method, because that video was started on the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        socialSharing.forwardActivityResult(requestCode, resultCode, data);
    }
}
