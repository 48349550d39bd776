/*
 * Shows the Chrome overlay for automatic injection, listing the accounts from the start intent
 * with the first one preselected. onStartCommand stores the accounts, and createAndAttachView
 * builds the bubble. The bubble sizes the list and bottom container by account count and closes
 * the overlay when there are no accounts. The tutorial section is visible in portrait or when
 * LocalContextTools.isNotRegular holds, and onConfigurationChanged applies that rule again on
 * rotation. Choosing an account re-binds the adapter and records a visit. Clicks push tutorial or
 * close events.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;
import com.ixvafen.passwordbox.PBApplication;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.ScreenUtil;

import java.util.List;

import javax.inject.Inject;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

public class LoginInjectBrowserOverlaySupport extends AbstractOverlaySupport implements OverlayBrowserAccountAdapter.AccountSelectedListener {
    private ListView assetList;
    private View jsHidingSection;
    private View clickHolder;
    private List<AssetWrapper> assets;
    private OverlayBrowserAccountAdapter overlayAccountAdapter;
    private List<FormalFormType> formalFormTypes;
    private final BrowserAutoFillerSharedState sharedState;

    @Inject
    UsageTracker usageTracker;

    public LoginInjectBrowserOverlaySupport(List<FormalFormType> formalFormTypes, BrowserAutoFillerSharedState sharedState) {
        this.formalFormTypes = formalFormTypes;
        this.sharedState = sharedState;
    }

    @Override
    public View createAndAttachView(final Context context, int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.autofiller_cb_overlay_bubble_auto_view, frame, true);

        TextView textTitle = (TextView) rootView.findViewById(R.id.wc_cb_overlay_bubble_title);
        // The title's layout text contains markup that Html.fromHtml turns into styled text, and
        // the tutorial hint below is handled the same way.
        textTitle.setText(Html.fromHtml(textTitle.getText().toString()));

        TextView startTheTutoFromIcon = (TextView)rootView.findViewById(R.id.wc_cb_overlay_bubble_start_the_tuto_from_icon);
        startTheTutoFromIcon.setText(Html.fromHtml(startTheTutoFromIcon.getText().toString()));
        clickHolder = rootView.findViewById(R.id.wc_1click_ending_icon);
        clickHolder.setOnClickListener(this);
        rootView.findViewById(R.id.wc_1click_dismiss_window).setOnClickListener(this);

        TextView message = (TextView) rootView.findViewById(R.id.wc_auto_from_sdk_main_msg);
        View bottomContainer = rootView.findViewById(R.id.autofiller_overlay_js_container);
        jsHidingSection = rootView.findViewById(R.id.wc_1click_tuto);

        // In portrait, or on a context that is not regular, the tutorial section shows over a
        // transparent holder. In landscape on a regular context, the section is hidden and the
        // holder takes the overlay background colour.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || LocalContextTools.isNotRegular(context)) {
            jsHidingSection.setVisibility(View.VISIBLE);
            clickHolder.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        else {
            jsHidingSection.setVisibility(View.GONE);
            clickHolder.setBackgroundColor(context.getResources().getColor(R.color.wc_overlay_background));
        }
        // The listener is set even when the section is hidden, so it responds once
        // onConfigurationChanged shows it.
        jsHidingSection.setOnClickListener(this);
        TextView textTuto = (TextView) jsHidingSection.findViewById(R.id.wc_cb_overlay_bubble_start_the_tuto);
        textTuto.setText(Html.fromHtml(context.getString(R.string.wc_start_the_tuto_with_button)));
        assetList = (ListView) rootView.findViewById(R.id.autofiller_browser_list_of_identities);

        // A null or empty list closes the Chrome overlay, yet the view is still returned.
        if (this.assets == null || this.assets.size() <= 0) {
            OverlayWindow.closeOverlay(context, AutoFillerService.Target.CHROME);
        }
        else {
            overlayAccountAdapter = new OverlayBrowserAccountAdapter(context, this.assets, OverlayBrowserAccountAdapter.Target.AUTO, OverlayViewState.AUTO_INJECTION, sharedState.getLastValidAssetId());
            assetList.setAdapter(overlayAccountAdapter);
            overlayAccountAdapter.setListener(this);

            // With several accounts, the list and bottom container use the small-medium height and
            // the message gets the normal left padding. With one account, the list header is
            // hidden, both views get the small height, and the message switches to the
            // single-account text with larger left padding.
            if (this.assets.size() > 1) {
                ViewGroup.LayoutParams params = assetList.getLayoutParams();
                params.height = context.getResources().getDimensionPixelSize(R.dimen.wc_browser_account_section_h_small_medium);
                assetList.setLayoutParams(params);

                params = bottomContainer.getLayoutParams();
                params.height = context.getResources().getDimensionPixelSize(R.dimen.wc_browser_account_section_h_small_medium);
                bottomContainer.setLayoutParams(params);
                message.setPadding(context.getResources().getDimensionPixelSize(R.dimen.wc_padding_lr), message.getPaddingTop(), message.getPaddingRight(), message.getPaddingBottom());
            }
            else {
                rootView.findViewById(R.id.autofiller_browser_list_header).setVisibility(View.GONE);
                ViewGroup.LayoutParams params = assetList.getLayoutParams();
                params.height = context.getResources().getDimensionPixelSize(R.dimen.wc_browser_account_section_h_small);
                assetList.setLayoutParams(params);
                message.setText(R.string.wc_auto_from_sdk_main_msg_one_account_only);
                message.setPadding(context.getResources().getDimensionPixelSize(R.dimen.wc_padding_lr_larger), message.getPaddingTop(), message.getPaddingRight(), message.getPaddingBottom());
                params = bottomContainer.getLayoutParams();
                params.height = context.getResources().getDimensionPixelSize(R.dimen.wc_browser_account_section_h_small);
                bottomContainer.setLayoutParams(params);
            }

            // The first account is preselected. usageTracker is injected only after this point,
            // once the list is already built.
            overlayAccountAdapter.setSelected(context, 0);
        }

        ((PBApplication)context.getApplicationContext()).getObjectGraph().inject(this);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
         // Only regular contexts change on rotation. Other contexts keep the visible tutorial and
         // transparent holder set at creation.
         if (!LocalContextTools.isNotRegular(context)) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                jsHidingSection.setVisibility(View.VISIBLE);
                clickHolder.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            else {
                jsHidingSection.setVisibility(View.GONE);
                clickHolder.setBackgroundColor(context.getResources().getColor(R.color.wc_overlay_background));
            }
        }
    }

    @Override
    public int getFlags(int id) {
        return StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    public void onStartCommand(Context context, Intent intent) {
        // Unlike the copy overlay, this overlay reads only the account list and no domain.
        assets = intent.getParcelableArrayListExtra("BUNDLE_OVERLAY_ACCOUNTS");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wc_1click_tuto:
                AutoFillerServiceHelper.pushBrowserTutorialDisplayedEvent(v.getContext());
                // Before the tutorial opens, the helper is also asked to inject the last URL.
                AutoFillerServiceHelper.pushInjectLastUrl(v.getContext());
                OverlayBrowserTutorialWindow.showOverlay(v.getContext(), OverlayViewState.AUTO_INJECTION, formalFormTypes);
                break;
            case R.id.wc_1click_ending_icon:
            case R.id.wc_1click_dismiss_window:
                AutoFillerServiceHelper.pushBrowserClosedEvent(v.getContext(), true);
                break;
        }
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(Context context, int id, int w, Display display) {
        ScreenUtil.Dimensions dim = ScreenUtil.getScreenDimensions(context);
        int quickAccessHeight = context.getResources().getDimensionPixelSize(R.dimen.wc_overlay_1click_quick_access_h);
        // The window sits at 0,0 and leaves a strip at the bottom for quick access. For example, a
        // 1920 px tall screen with a 200 px quick-access dimension gives a window 1720 px tall.
        return new StandOutWindow.StandOutLayoutParams(id, dim.width, dim.height - quickAccessHeight, 0, 0, w, display);
    }

    @Override
    public void onAccountSelected(Context context, int position) {
        // assetList is assigned only in createAndAttachView, so a selection arriving before the
        // view exists is ignored. Invalidating the data and setting the adapter again redraws the
        // rows, and setSelection scrolls to the chosen one.
        if (assetList != null) {
            overlayAccountAdapter.notifyDataSetInvalidated();
            assetList.setAdapter(overlayAccountAdapter);
            assetList.setSelection(position);
            usageTracker.recordVisit((AssetWrapper) overlayAccountAdapter.getItem(position));
        }
    }
}
