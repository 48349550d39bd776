/*
 * Shows the autofill setup screen and switches between a logged-out layout and a logged-in layout
 * according to whether the app's service is enabled in settings. onResume checks that setting
 * every time. When the setting turns on, including at the first resume, it starts a full sync
 * update, and the connected field keeps the last state so the update does not restart on every
 * resume. The outcome arrives as an OTASynCompleteEvent on the bus, which hides the progress view
 * and shows or hides the retry view; the retry listener forces another full update.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.api.onetap.OTAUpdateService;
import com.ixvafen.passwordbox.otto.event.OTASynCompleteEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.SettingsUtils;
import com.squareup.otto.Subscribe;

public class AutoFillerWizardFragment extends PasswordBoxFragment implements View.OnClickListener {

    private LinearLayout loggedOutLayout;
    private LinearLayout loggedInLayout;
    private Button addButton;
    private Button helpButton;
    private ImageView videoThumbnail;
    private View retryView;
    View progressView;
    /**
     * Starts false, so the first resume that finds the service enabled starts a sync.
     */
    private boolean connected = false;

    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, AutoFillerWizardFragment.class.getName());
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.autofiller_main, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loggedOutLayout = (LinearLayout) view.findViewById(R.id.autofillerwizard_loggedout);
        loggedInLayout = (LinearLayout) view.findViewById(R.id.autofillerwizard_loggedin);
        addButton = (Button) view.findViewById(R.id.autofillerwizard_add_button);
        helpButton = (Button) view.findViewById(R.id.autofillerwizard_help_tutorial);
        videoThumbnail = (ImageView) view.findViewById(R.id.autofillerwizard_thumbnail);
        addButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        videoThumbnail.setOnClickListener(new AutoFillerWizardFragment$TutorialVideoClickListener(this));
        retryView = view.findViewById(R.id.autofillerwizard_loggedin_error_layout);
        progressView = view.findViewById(R.id.autofillerwizard_loggedin_progress);
        retryView.setOnClickListener(new AutoFillerWizardFragment$RetryClickListener(this));
    }

    @Override public void onResume() {
        super.onResume();
        final boolean connectedTemp = SettingsUtils.isPasswordBoxServiceEnabled(getActivity());
        if (connectedTemp) {
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            // Only a change from disabled to enabled starts the update. Two enabled resumes in a
            // row start one update; a disabled resume in between allows a second.
            if (!connected) {
                final String distinctId = AnalyticsToolbox.getDistinctId(getActivity());
                OTAUpdateService.startFullUpdate(getActivity(), "https://ota-sync.example", distinctId);
            }
        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
        // Assigned after the checks, so the comparison above sees the value from the previous
        // resume.
        connected = connectedTemp;
    }

    /**
     * Both buttons share this handler, which only shows a warning when accessibility is off and
     * otherwise does nothing.
     */
    @Override public void onClick(View v) {
        if (!SettingsUtils.isAccessibilityEnabled(getActivity())) {
            Toast.makeText(v.getContext(), R.string.service_disconnected, Toast.LENGTH_LONG).show();
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu after super runs discards any items added so far.
        menu.clear();
        getActivity().getActionBar().setTitle(R.string.menu_autofill);
        // The drawer is unlocked and then hidden, in that order.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.UNLOCK));
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        // Home-as-up is enabled only when LocalContextTools.isNotRegular returns true for the
        // activity.
        if(LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Subscribe public void handleOTASynCompleteEvent(OTASynCompleteEvent event){
        progressView.setVisibility(View.GONE);
        // TOO_SOON hides the retry view, while FAIL and SUCCEED show it, each with its own toast.
        // Any other result only hides the progress view.
        if(event.result == OTASynCompleteEvent.Result.TOO_SOON){
            Toast.makeText(getActivity(), R.string.error_force_full_sync_soon, Toast.LENGTH_LONG).show();
            retryView.setVisibility(View.GONE);
        }
        else if(event.result == OTASynCompleteEvent.Result.FAIL){
            Toast.makeText(getActivity(), R.string.service_disconnected, Toast.LENGTH_LONG).show();
            retryView.setVisibility(View.VISIBLE);
        }
        else if(event.result == OTASynCompleteEvent.Result.SUCCEED){
            Toast.makeText(getActivity(), R.string.connected, Toast.LENGTH_LONG).show();
            retryView.setVisibility(View.VISIBLE);
        }
    }
}
