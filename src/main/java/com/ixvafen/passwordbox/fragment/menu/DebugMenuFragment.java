/*
 * Shows a debug screen of buttons that each start one test action. onViewCreated builds the
 * Retrofit client and registers this fragment as the click listener of nine buttons. onClick then
 * runs the action for the clicked button's id: two feedback requests sent through that client,
 * clearing stored tutorial keys, four OTAUpdateService calls, a rating dialog and a sync dialog.
 * Because the client and the listeners are set up in the same method, no button can be clicked
 * before the client exists. freemiumService is filled by the inject adapter, while bus and
 * preferencesHelper are inherited.
 */
package com.ixvafen.passwordbox.fragment.menu;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvafen.autofiller.SignatureFeedbackREST;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.onetap.OTAUpdateService;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.RateAppHelper;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.ui.SyncDialogFragment;
import com.ixvafen.passwordbox.ui.SyncDialogFragment$SyncOption;

import javax.inject.Inject;

import retrofit.RestAdapter;

/**
 * Silences null warnings for getActivity(), getActionBar() and findViewById, whose results are
 * used without checks.
 */
@SuppressWarnings("ConstantConditions")
public class DebugMenuFragment extends PasswordBoxFragment implements View.OnClickListener {
  static final String TAG = DebugMenuFragment.class.getSimpleName();

  /**
   * No arguments bundle is set; the fragment needs no input.
   */
  public static DebugMenuFragment newInstance() {
    final DebugMenuFragment newDebugFragment = new DebugMenuFragment();
    return newDebugFragment;
  }

  /**
   * Null until onViewCreated runs; the two feedback buttons call through it.
   */
  private SignatureFeedbackREST signatureFeedbackREST;

  /**
   * Filled by DebugMenuFragment$$InjectAdapter; only the rate-app button uses it.
   */
  @Inject
  FreemiumService freemiumService;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    final View view = inflater.inflate(R.layout.fragment_debug_menu, container, false);
    return view;
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    // Posts a SHOW UpdateDrawerEvent on the inherited bus for whichever subscriber handles the
    // drawer.
    bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW));
    final ActionBar actionBar = getActivity().getActionBar();
    actionBar.setTitle(R.string.debug_menu);
    actionBar.setDisplayShowCustomEnabled(false);
    // Removes any custom view, so only the title set above is shown.
    actionBar.setCustomView(null);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final ActionBar actionBar = getActivity().getActionBar();
    actionBar.show();
    // Rebuilt each time the view is created; the endpoint is ServerSetting.url applied to a fixed
    // base address.
    signatureFeedbackREST = new RestAdapter.Builder()
      .setEndpoint(ServerSetting.url("https://feedback-server.example"))
      .build().create(SignatureFeedbackREST.class);
    ((Button) view.findViewById(R.id.menu_request_support)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_flag_issue)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_clear_tutorial_states)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_fake_ota_install_new_api)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_fake_ota_install_staging)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_check_for_updates_real_ota)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_check_for_new_version)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_rate_app_now)).setOnClickListener(this);
    ((Button) view.findViewById(R.id.menu_start_force_sync)).setOnClickListener(this);
  }

  @Override
  public void onClick(final View v) {
    // Each listed button maps to one case; an unmatched id does nothing.
    switch (v.getId()) {
      case R.id.menu_request_support: {
        final DebugMenuFragment$RequestSupportCallback callback = new DebugMenuFragment$RequestSupportCallback(this);

        PBLog.logDebug();
        // Every argument except the device id is a fixed test value. The call is asynchronous, and
        // its outcome is only logged by DebugMenuFragment$RequestSupportCallback.
        signatureFeedbackREST.requestSupport("com.example.test.request-support",
          42,
          AnalyticsToolbox.getDeviceId(getActivity()),
          "{\"dummy\":\"note\"}", callback);
        break;
      }
      case R.id.menu_flag_issue: {
        final DebugMenuFragment$FlagIssueCallback callback = new DebugMenuFragment$FlagIssueCallback(this);

        PBLog.logDebug();
        // Uses the same fixed values as the support request; DebugMenuFragment$FlagIssueCallback
        // only logs the result.
        signatureFeedbackREST.flagIssue("com.example.test.flag-issue",
          42,
          AnalyticsToolbox.getDeviceId(getActivity()),
          "{\"dummy\":\"note\"}", callback);

        break;
      }
      case R.id.menu_clear_tutorial_states: {
        // The keys are removed rather than overwritten, so any later read finds them unset.
        final SharedPreferencesHelper sp = preferencesHelper;
        sp.remove("pref_autofiller_tutorial_displayed");
        sp.remove("pref_overlay_tutorial_state");
        sp.remove("pref_drawer_tutorial_displayed");
        break;
      }
      case R.id.menu_fake_ota_install_new_api: {
        // The fake installs reseed the 1-Tap tables from the bundled files; the real update checks
        // below ask the OTA server.
        OTAUpdateService.startSignatureReset(v.getContext(), ServerSetting.url("https://feedback-server.example"), AnalyticsToolbox.getDeviceId(v.getContext()));
        break;
      }
      // Unlike the button above, this resets the URL mappings and sends no device id.
      case R.id.menu_fake_ota_install_staging: {
        OTAUpdateService.startUrlMappingReset(v.getContext(), ServerSetting.url("https://feedback-server.example"));
        break;
      }
      case R.id.menu_check_for_updates_real_ota: {
        // This button forces a full update, while the new-version button below starts a normal
        // full update; both pass the device id.
        OTAUpdateService.forceFullUpdate(v.getContext(), ServerSetting.url("https://feedback-server.example"), AnalyticsToolbox.getDeviceId(v.getContext()));
        break;
      }
      case R.id.menu_check_for_new_version: {
        OTAUpdateService.startFullUpdate(v.getContext(), ServerSetting.url("https://feedback-server.example"), AnalyticsToolbox.getDeviceId(v.getContext()));
        break;
      }
      case R.id.menu_rate_app_now: {
        // Shows the rating dialog at once and hands it the injected freemiumService.
        RateAppHelper.showRateDialog(v.getContext(), freemiumService);
        break;
      }
      case R.id.menu_start_force_sync: {
        // Shows a sync dialog with the STANDARD option through FragmentUtils.
        FragmentUtils.showDialog(v.getContext(), SyncDialogFragment.newInstance(SyncDialogFragment$SyncOption.STANDARD));
        break;
      }
    }
  }
}
