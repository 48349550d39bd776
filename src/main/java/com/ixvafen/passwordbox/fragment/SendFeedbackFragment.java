/*
 * Collects free-text feedback in one of two tabs, "awesome" or "needs work", and sends it through
 * the injected FeedbackService. The send only happens when the service level is online and the
 * current tab's text is not blank. The result comes back as a FeedbackSentEvent on the event bus.
 * That handler either replaces this screen with the refer-friends screen or posts a go-home
 * update. The isAwesome flag first picks the starting tab and is later overwritten by the tab
 * actually sent from, so the same field drives both the initial view and the follow-up navigation.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.FeedbackService;
import com.ixvafen.passwordbox.otto.event.FeedbackSentEvent;
import com.ixvafen.passwordbox.otto.event.UiUpdateEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class SendFeedbackFragment extends PasswordBoxFragment {
    /**
     * Filled by the injection adapter; only onOptionsItemSelected uses it, to send the text.
     */
    @Inject FeedbackService feedbackService;

    TextView awesomeLabel;
    TextView needWorkLabel;

    private EditText needWorkEditText;
    private EditText awesomeEditText;
    private TabHost tabHost;
    /**
     * Starts as the caller's choice of tab, and becomes true or false at send time to match the
     * tab the text came from, which handleFeedbackSentEvent reads.
     */
    private boolean isAwesome;
    /**
     * Only consulted after a successful send of awesome feedback, to decide whether the
     * refer-friends screen follows.
     */
    private boolean showReferFriends;

    /**
     * The flags go both into the arguments and straight onto the instance; the arguments are the
     * copy that onViewCreated re-reads if the framework recreates the fragment without this
     * method.
     */
    public static Fragment newInstance(final Context context, final boolean isAwesome, final boolean showReferFriends) {
        Bundle args = new Bundle();
        args.putBoolean("isAwesome", isAwesome);
        args.putBoolean("showReferFriends", showReferFriends);
        SendFeedbackFragment fragment = (SendFeedbackFragment) instantiate(context, SendFeedbackFragment.class.getName(), args);
        fragment.isAwesome = isAwesome;
        fragment.showReferFriends = showReferFriends;
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_feedback, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the fields keep their current values, which default to false, and
        // false opens the needs-work tab.
        if (getArguments() != null) {
            isAwesome = getArguments().getBoolean("isAwesome");
            showReferFriends = getArguments().getBoolean("showReferFriends");
        }

        tabHost = (TabHost) view.findViewById(R.id.send_feedback_tab_host);
        // A TabHost found through findViewById must be set up before tabs are added to it.
        tabHost.setup();

        needWorkEditText = (EditText) view.findViewById(R.id.send_feedback_need_work_comments);
        awesomeEditText = (EditText) view.findViewById(R.id.send_feedback_awesome_comments);

        // Each tab needs its own indicator view, so the same layout is inflated twice and each
        // label is looked up inside its own copy.
        View awesomeTab = View.inflate(getActivity(), R.layout.tab_widget, null);
        View needWorkTab = View.inflate(getActivity(), R.layout.tab_widget, null);

        // getDimension already returns pixels, which is why the labels below set their size in
        // pixel units instead of letting it be scaled a second time.
        final float tabTextSize = getResources().getDimension(R.dimen.font_terciary);

        TabSpec awesomeSpec = tabHost.newTabSpec("TAG_AWESOME");
        awesomeSpec.setContent(R.id.send_feedback_tab_awesome);
        awesomeSpec.setIndicator(awesomeTab);
        awesomeLabel = (TextView) awesomeTab.findViewById(R.id.tabWidgetText);
        awesomeLabel.setText(R.string.send_feedback_awesome);
        awesomeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tabHost.addTab(awesomeSpec);

        TabSpec needWorkSpec = tabHost.newTabSpec("TAG_NEED_WORK");
        needWorkSpec.setContent(R.id.send_feedback_tab_need_work);
        needWorkSpec.setIndicator(needWorkTab);
        needWorkLabel = (TextView) needWorkTab.findViewById(R.id.tabWidgetText);
        needWorkLabel.setText(R.string.send_feedback_need_work);
        needWorkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tabHost.addTab(needWorkSpec);

        // the label of the selected tab is shown in bold
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            // Any tag other than TAG_AWESOME is styled as the needs-work tab.
            @Override public void onTabChanged(String tabId) {
                if (tabId.equals("TAG_AWESOME")) {
                    awesomeLabel.setTypeface(null, Typeface.BOLD);
                    needWorkLabel.setTypeface(null, Typeface.NORMAL);
                } else {
                    awesomeLabel.setTypeface(null, Typeface.NORMAL);
                    needWorkLabel.setTypeface(null, Typeface.BOLD);
                }
            }
        });

        // The chosen tab's label is bolded here directly rather than left to the change listener
        // to style the starting selection.
        if (isAwesome){
            tabHost.setCurrentTabByTag("TAG_AWESOME");
            awesomeLabel.setTypeface(null, Typeface.BOLD);
            awesomeLabel.requestFocus();
        } else {
            tabHost.setCurrentTabByTag("TAG_NEED_WORK");
            needWorkLabel.setTypeface(null, Typeface.BOLD);
            needWorkLabel.requestFocus();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the edit field of whichever tab is current and forces the keyboard open. The
        // fields and tabHost come from onViewCreated, which runs before the first onResume.
        if (tabHost.getCurrentTabTag().equals("TAG_AWESOME")){
            awesomeEditText.requestFocus();
            GeneralContextTools.showKeyboard(awesomeEditText, InputMethodManager.SHOW_FORCED);
            return;
        }
        if (tabHost.getCurrentTabTag().equals("TAG_NEED_WORK")){
            needWorkEditText.requestFocus();
            GeneralContextTools.showKeyboard(needWorkEditText, InputMethodManager.SHOW_FORCED);
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard that onResume forced open, so it does not stay up after this screen
        // goes to the background.
        GeneralContextTools.hideKeyboard(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear(); // clear the existing menu items
        inflater.inflate(R.menu.menu_send_feedback, menu);
        getActivity().getActionBar().setTitle(R.string.settings_send_feedback_title);
        // The up arrow is enabled only when LocalContextTools.isNotRegular is true for the
        // activity.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Asks, through the bus, for the navigation drawer to be hidden while this screen owns the
        // menu.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for any menu item, not just the send button.
        ViewHelper.hideKeyboard(getActivity());
        if (item.getItemId() == R.id.menu_send_feedback_send_button) {
            if (serviceLevel.isOnline()){
                // The current tab's text must be non-empty after trimming; for example, "   " in
                // the awesome tab counts as empty and shows the empty-feedback toast. The text
                // that is sent is the untrimmed original.
                if ((tabHost.getCurrentTabTag().equals("TAG_AWESOME") && !awesomeEditText.getText().toString().trim().equals(""))
                || (tabHost.getCurrentTabTag().equals("TAG_NEED_WORK") && !needWorkEditText.getText().toString().trim().equals(""))){
                    if (tabHost.getCurrentTabTag().equals("TAG_AWESOME")){
                        // Records the tab actually sent from, so the refer-friends decision
                        // follows the feedback given rather than the tab the screen opened on.
                        isAwesome = true;
                        feedbackService.sendFeedBack("Awesome", awesomeEditText.getText().toString());
                    } else if (tabHost.getCurrentTabTag().equals("TAG_NEED_WORK")){
                        isAwesome = false;
                        feedbackService.sendFeedBack("Needs work", needWorkEditText.getText().toString());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.send_feedback_your_feedback_is_empty, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.toast_need_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
        // Every item, including the handled send button, still goes to the parent, so the return
        // value is whatever the parent decides.
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void handleFeedbackSentEvent(FeedbackSentEvent event){
        if (event.success && isAwesome && showReferFriends){
            FragmentUtils.popBackStack(getActivity());
            FragmentUtils.addFragment(getActivity(), ReferFriendsFragment.newInstance(getActivity()));
        } else {
            bus.post(new UiUpdateEvent(UiUpdateEvent.UpdateAction.GO_HOME));
        }
    }
}
