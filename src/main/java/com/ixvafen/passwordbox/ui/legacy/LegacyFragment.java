/*
 * Shows the legacy screen, with counters for contacts the user trusts and contacts who trust the
 * user, an invite button and a video link. onCreate builds a LegacyBridge and a Handler. Each
 * onResume asks the bridge for contacts, and the results are posted through the handler to set
 * both counters, their colours and the two sharee lists. The row click listeners later hand those
 * lists to child fragments. onPause unregisters the bridge callbacks, and onServiceLevelChanged
 * switches whether the rows accept clicks. Taps push the people, invite or trusting-me screens
 * through FragmentUtils, or start VideoActivity.
 */
package com.ixvafen.passwordbox.ui.legacy;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.exception.PasswordLibraryException;
import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.VideoActivity;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.jsbridge.LegacyBridge;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.fragment.BackButtonGuardRail;
import com.ixvafen.passwordbox.fragment.PasswordBoxFragment;
import com.ixvafen.passwordbox.model.LegacyContact;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.PBLog;

import java.util.ArrayList;

public class LegacyFragment extends PasswordBoxFragment implements BackButtonGuardRail {
    private LegacyBridge bridge;
    /**
     * Rebuilt from each contact result with clear then addAll, so the row listener reads the
     * latest fetch. It stays empty until the first result arrives.
     */
    ArrayList<Sharee> trustedSharees = new ArrayList<Sharee>();
    /**
     * This same list object is passed to LegacyTrustingMeFragment.newInstance, so it holds
     * whatever the most recent fetch put in it at the moment of the tap.
     */
    ArrayList<Sharee> trustingSharees = new ArrayList<Sharee>();
    TextView trustingCountText;
    LinearLayout trustingMeLayout;
    TextView trustedCountText;
    Handler handler;
    /**
     * Trusting count from the most recent result, which onServiceLevelChanged reads to decide
     * whether the trusting row may be clickable. Because it starts at 0, that method leaves the
     * row unclickable before any result arrives.
     */
    int trustingCount = 0;
    private TextView videoLink;
    /**
     * Colours captured from the layout in onCreateView, so that each new result can undo an orange
     * highlight left by an earlier one.
     */
    private ColorStateList trustedDefaultColors;
    private ColorStateList trustingDefaultColors;
    private LinearLayout trustedPeopleLayout;
    private Button inviteButton;

    /**
     * Built with Fragment.instantiate and a null arguments bundle, so the fragment carries no
     * arguments of its own.
     */
    public static Fragment newInstance(Context context) {
        return instantiate(context, LegacyFragment.class.getName(), null);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge needs the application as a PasswordBoxApplicationSupport. Any other
        // Application type fails here with PasswordLibraryException instead of a
        // ClassCastException on the cast below.
        if (!(getActivity().getApplication() instanceof PasswordBoxApplicationSupport)) {
            throw new PasswordLibraryException("Application doesn't implement PasswordApplicationSupport");
        }
        PasswordBoxApplicationSupport application = (PasswordBoxApplicationSupport) getActivity().getApplication();
        bridge = new LegacyBridge(application);
        // Created in onCreate, which runs on the main thread, so runnables posted to it also run
        // there and may change views.
        handler = new Handler();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.legacy_main, container, false);
        videoLink = (TextView)rootView.findViewById(R.id.legacy_video_link);
        trustingCountText = (TextView)rootView.findViewById(R.id.trusting_people_number);
        trustingMeLayout = (LinearLayout)rootView.findViewById(R.id.trusting_people_member);
        trustedCountText = (TextView)rootView.findViewById(R.id.trusted_people_number);
        trustedDefaultColors = trustedCountText.getTextColors();
        trustingDefaultColors = trustingCountText.getTextColors();
        trustedPeopleLayout = (LinearLayout)rootView.findViewById(R.id.trusted_people_member);
        inviteButton = (Button)rootView.findViewById(R.id.invite_people_button);
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // serviceLevel is inherited state, checked at tap time. When the service is
                // unavailable, a long toast is shown instead of opening the invite screen.
                if (serviceLevel.isAvailable()) {
                    PBLog.d();
                    Fragment fragment = LegacyTrustedInviteFragment.newInstance(getActivity());
                    FragmentUtils.addFragment(getActivity(), fragment);
                }else{
                    Toast.makeText(v.getContext(),
                            R.string.legacy_no_account_available,
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        trustedPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBLog.d();
                // With no trusted contacts, including before the first fetch has finished, the row
                // opens the invite screen rather than the list.
                if (trustedSharees.size() > 0) {
                    Fragment fragment = LegacyTrustedPeopleFragment.newInstance(getActivity());
                    FragmentUtils.addFragment(getActivity(), fragment);
                } else {
                    Fragment fragment = LegacyTrustedInviteFragment.newInstance(getActivity());
                    FragmentUtils.addFragment(getActivity(), fragment);
                }
            }
        });

        trustingMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBLog.d();
                Fragment fragment = LegacyTrustingMeFragment.newInstance(getActivity(), trustingSharees);
                FragmentUtils.addFragment(getActivity(), fragment);
            }
        });

        videoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed video address, passed to VideoActivity together with the legacy tab
                // title.
                String url = "https://gs1.wpc.edgecastcdn.net/8061DD" +
                        "/s3_videos_production/videos/SmB_FF5ifeAZThNhtIKyHg/" +
                        "sd.mp4?68e9eca9942e167098e206" +
                        "cd5925dadf2bf539184e2cc7ee6f14c40a5f6" +
                        "3f91c40ac71ac25dc10610d7f544967f4b64d1a" +
                        "c3ad81e47e97acb239ce2f186f4030341b97ed9b930" +
                        "c915f3119f88b9407a72df73f64843db4d54a173919";
                Intent intent = VideoActivity.newIntent(getActivity(),
                        url,
                        R.string.legacy_tab_title);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The invite screen retitles the action bar and hides the drawer. These calls restore both
        // each time this fragment builds its menu.
        getActivity().getActionBar().show();
        getActivity().getActionBar().setTitle(R.string.legacy_tab_title);
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW)); // Allow user to access side menu
    }

    @Override
    public void onResume() {
        PBLog.d();
        super.onResume();

        // A fetch starts on every resume, so coming back from a child screen refreshes both
        // counts. onPause pairs this with bridge.unregisterCallbacks.
        bridge.fetchContacts(new LegacyBridge.ContactCallResultsHandler() {
            @Override
            public void handle(final LegacyBridge.ContactCallResults results) {

                // The result is applied inside a runnable on the main-thread handler because it
                // updates views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PBLog.d();

                        // Counts are the sizes of the key sets. For example, three trusted entries
                        // with one ONE_WAY_TRUST show "3" in orange, and an empty map shows "-" in
                        // the default colour.
                        int trustedCount = results.getTrustedContacts().keySet().size();
                        trustedCountText.setTextColor(trustedDefaultColors);
                        trustingCountText.setTextColor(trustingDefaultColors);
                        if (trustedCount > 0) {
                            trustedCountText.setText(String.valueOf(trustedCount));
                            PBLog.d();
                            boolean pendingOrWaitingFound = false;
                            for (LegacyContact contact : results.getTrustedContacts().values()) {
                                // Any ONE_WAY_TRUST entry turns the count orange. The default colour
                                // is restored above before each result is applied.
                                if (contact.getTrustLevel() == LegacyContact.ContactTrustLevel.ONE_WAY_TRUST) {
                                    pendingOrWaitingFound = true;
                                    break;
                                }
                            }
                            if (pendingOrWaitingFound) {
                                trustedCountText.setTextColor(getResources().getColor(R.color.orange_user));
                            }
                        } else {
                            trustedCountText.setText("-");
                        }
                        trustingCount = results.getTrustingContacts().keySet().size();
                        if (trustingCount > 0) {
                            trustingCountText.setText(String.valueOf(trustingCount));
                            // Clickability follows the service level at the time the result
                            // arrives. onServiceLevelChanged adjusts it on later changes.
                            trustingMeLayout.setClickable(serviceLevel.isAvailable());
                            PBLog.d();
                            boolean pendingOrWaitingFound = false;
                            for (LegacyContact contact : results.getTrustingContacts().values()) {
                                if (contact.getTrustLevel() == LegacyContact.ContactTrustLevel.ONE_WAY_TRUST) {
                                    pendingOrWaitingFound = true;
                                    break;
                                }
                            }
                            if (pendingOrWaitingFound) {
                                trustingCountText.setTextColor(getResources().getColor(R.color.orange_user));
                            }
                        } else {
                            trustingCountText.setText("-");
                            // An empty trusting list disables the row. A non-empty result
                            // re-enables it when the service is available.
                            trustingMeLayout.setClickable(false);
                        }
                        PBLog.d();
                        // The lists are refreshed after the counters. The click listeners read
                        // them only when a row is tapped.
                        trustedSharees.clear();
                        trustedSharees.addAll(LegacyBridge.prepareTrustedList(results));

                        trustingSharees.clear();
                        trustingSharees.addAll(LegacyBridge.prepareTrustingList(results));
                    }
                });
            }
        });
        // The screen-view signal is sent on every resume, whatever the fetch later returns.
        AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen",
                new Props("view_context", "legacy_index"));
    }

    @Override
    public void onPause() {
        PBLog.d();
        super.onPause();
        // Pairs with the fetchContacts call made in onResume.
        bridge.unregisterCallbacks();
    }

    @Override
    public void onStop() {
        PBLog.d();
        super.onStop();
    }

    @Override
    protected final void onServiceLevelChanged(ServiceLevel newServiceLevel) {
        super.onServiceLevelChanged(newServiceLevel);
        // invalidateOptionsMenu makes the activity build the menu again, which reruns
        // onCreateOptionsMenu.
        getActivity().invalidateOptionsMenu();
        // The trusted row depends only on availability, and the trusting row also needs a nonzero
        // trustingCount. For example, available with count 2 enables both rows, available with
        // count 0 enables only the trusted row, and unavailable disables both.
        if(newServiceLevel.isAvailable()){
            trustedPeopleLayout.setClickable(true);
            trustingMeLayout.setClickable(trustingCount > 0);
        } else {
            trustedPeopleLayout.setClickable(false);
            trustingMeLayout.setClickable(false);
        }
    }
}
