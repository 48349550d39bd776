/*
 * Shows the Chrome overlay that lets the user copy a username or password from one of the accounts
 * passed in the start intent. onStartCommand stores the domain and the account list, and
 * createAndAttachView reads them when it builds the view. With no accounts the overlay closes.
 * With a single eligible account the copy buttons show at once; otherwise an account list is
 * shown. Whichever path picks an account tags both copy buttons with its index into assetWrappers,
 * and onClick reads that tag to choose the account for each copy event.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.autofiller.model.FormalFormType;
import com.ixvafen.autofiller.state.BrowserAutoFillerSharedState;
import com.ixvafen.passwordbox.MainActivity;
import com.ixvafen.passwordbox.PBApplication;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.SplashActivity;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.tools.ScreenUtil;
import com.ixvafen.toolbox.GeneralContextTools;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

public class LoginCopyBrowserOverlaySupport extends AbstractOverlaySupport implements OverlayBrowserAccountAdapter.AccountSelectedListener {
    private View copySection;
    private View topSection;
    private ImageView pwbCopyIcon;
    private TextView connectedAsset;
    private ListView accountList;
    private View copyUsername;
    private View copyPwd;
    /**
     * The state given at construction decides what a click on the error layout does, and it is
     * also passed to the account adapter and to the tutorial window.
     */
    private OverlayViewState vs;
    private String identifiedUrl;
    private List<AssetWrapper> assetWrappers;
    /**
     * Holds only FormalFormType.ASSET. It is rebuilt each time the view is created and is handed
     * to the tutorial window.
     */
    private List<FormalFormType> assets;
    private final BrowserAutoFillerSharedState sharedState;

    @Inject
    UsageTracker usageTracker;

    LoginCopyBrowserOverlaySupport(OverlayViewState state, BrowserAutoFillerSharedState sharedState) {
        vs = state;
        this.sharedState = sharedState;
    }

    @Override
    View createAndAttachView(final Context context, int id, FrameLayout frame) {

        assets = new ArrayList<>();
        assets.add(FormalFormType.ASSET);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.autofiller_cb_overlay_more_window_view, frame, true);
        topSection = rootView.findViewById(R.id.wc_1tap_ending_icon);
        // The top section's id is wc_1tap_ending_icon, so a click on it opens the tutorial in
        // onClick.
        topSection.setOnClickListener(this);
        topSection.findViewById(R.id.wc_1tap_dismiss_window).setOnClickListener(this);

        copySection = rootView.findViewById(R.id.copy_section);

        copyUsername = copySection.findViewById(R.id.wc_1tap_copy_username);
        copyUsername.setOnClickListener(this);

        copyPwd = copySection.findViewById(R.id.wc_1tap_copy_pwd);
        copyPwd.setOnClickListener(this);

        View closeAssetBtn = rootView.findViewById(R.id.wc_1tap_close_asset);
        closeAssetBtn.setOnClickListener(this);

        pwbCopyIcon = (ImageView) rootView.findViewById(R.id.wc_1tap_autofiller_sdk);
        connectedAsset = (TextView) rootView.findViewById(R.id.wc_connected_asset);

        accountList = (ListView) rootView.findViewById(R.id.autofiller_browser_list_of_identities);

        ((PBApplication)context.getApplicationContext()).getObjectGraph().inject(this);
        // Injection has just filled usageTracker, which the single-account branch below needs. A
        // null or empty list closes the Chrome overlay, but the inflated view is still returned.
        if (assetWrappers == null || assetWrappers.size() <= 0) {
            OverlayWindow.closeOverlay(context, AutoFillerService.Target.CHROME);
        }
        else if (assetWrappers.size() == 1 && (!assetWrappers.get(0).isSettingsEnabled() || sharedState.getLastValidAssetId() == assetWrappers.get(0).getAssetId())) {
            // We display directly the copy section CTAs
            topSection.setVisibility(View.GONE);
            // The single-account branch is taken when the account has settings disabled or its id
            // matches sharedState's last valid asset id. It skips the list and shows the copy
            // section with the account name.
            connectedAsset.setText(rootView.getContext().getString(R.string.wc_connected_to) + " " + assetWrappers.get(0).asset.name);
            accountList.setVisibility(View.GONE);
            copySection.setVisibility(View.VISIBLE);
            // The visit is recorded here because this path has no selection step that would call
            // onAccountSelected.
            usageTracker.recordVisit(assetWrappers.get(0));

            // Index 0 is the only entry, so the copy clicks in onClick resolve to
            // assetWrappers.get(0).
            copyUsername.setTag(0);
            copyPwd.setTag(0);
        }
        else {
            // This branch covers several accounts, or one account with settings enabled whose id
            // is not the last valid asset.
            OverlayBrowserAccountAdapter accountAdapter = new OverlayBrowserAccountAdapter(context, assetWrappers, OverlayBrowserAccountAdapter.Target.MANUAL, vs, sharedState.getLastValidAssetId());
            accountList.setAdapter(accountAdapter);
            accountAdapter.setListener(this);
            copySection.setVisibility(View.GONE);
            // One row gets the small height and three or more rows get the resizable height.
            // Exactly two accounts keep the height from the layout.
            if (assetWrappers.size() == 1) {
                accountList.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.wc_browser_account_section_h_small);
            }
            else if (assetWrappers.size() > 2) {
                accountList.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.wc_browser_account_section_h_resizable);
            }
        }
        return rootView;
    }

    @Override
    void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    @Override
    void onCloseBtnClicked(View view) {
        // The helper is notified before the base class performs its own close handling.
        GeneralContextTools.onOverlayClosed(view.getContext());
        super.onCloseBtnClicked(view);
    }

    @Override
    int getFlags(int id) {
        // The window takes no focus and shows no focus indicator, and it is kept inside the screen
        // edges.
        return StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    void onStartCommand(Context context, Intent intent) {
        // Either value is null when its extra is missing. A null account list leads
        // createAndAttachView to close the overlay.
        identifiedUrl = intent.getStringExtra("BUNDLE_OVERLAY_DOMAIN");
        assetWrappers = intent.getParcelableArrayListExtra("BUNDLE_OVERLAY_ACCOUNTS");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wc_error_layout:
                // The error layout acts only in the two disabled states, and any other state
                // ignores the click. The activity is started from the view's context, which is why
                // the intent needs FLAG_ACTIVITY_NEW_TASK.
                if (vs == OverlayViewState.DISABLED_NOT_LOGGED_IN) {
                    AutoFillerServiceHelper.pushBrowserDismissedEvent(v.getContext());
                    Intent i = new Intent(v.getContext(), SplashActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(i);
                } else if (vs == OverlayViewState.DISABLED_NO_ELEMENT) {
                    AutoFillerServiceHelper.pushBrowserDismissedEvent(v.getContext());
                    // Opens asset creation prefilled with the domain that was received in
                    // onStartCommand.
                    MainActivity.launchWithExtras(v.getContext(), MainActivity.LaunchMode.NEW_ASSET_WITH_URL, identifiedUrl);
                    AnalyticsToolbox.sendSignal(v.getContext(), "Launched asset capture intent from 1-Tap", new JSONObject());
                }
                break;
            case R.id.wc_1tap_ending_icon:
            case R.id.wc_1click_tuto:
                AutoFillerServiceHelper.pushBrowserTutorialDisplayedEvent(v.getContext());
                OverlayBrowserTutorialWindow.showOverlay(v.getContext(), vs, assets);
                break;
            case R.id.wc_1tap_copy_username:
                // A tag exists only once an account has been chosen, either through the
                // single-account path or through onAccountSelected. The Integer tag is the index
                // into assetWrappers.
                if (v.getTag() != null && v.getTag() instanceof Integer) {
                    AutoFillerServiceHelper.pushCopyUsernameEvent(v.getContext(), assetWrappers.get((Integer) v.getTag()), AutoFillerService.Target.CHROME);
                }
                break;
            case R.id.wc_1tap_copy_pwd:
                if (v.getTag() != null && v.getTag() instanceof Integer) {
                    AutoFillerServiceHelper.pushCopyPasswordEvent(v.getContext(), assetWrappers.get((Integer) v.getTag()), AutoFillerService.Target.CHROME);
                }
                break;
            // Several of these ids belong to the auto-injection overlay's layout. Every close-type
            // click here pushes the same closed event.
            case R.id.wc_1tap_dismiss_window:
            case R.id.wc_1click_ending_icon:
            case R.id.wc_1click_dismiss_window:
            case R.id.wc_1tap_close_asset:
                AutoFillerServiceHelper.pushBrowserClosedEvent(v.getContext(), true);
                break;
            // This icon acts as a back button to the list: it shows the list, hides itself and the
            // copy section, and drops its listener. Only the next onAccountSelected call arms it
            // again.
            case R.id.wc_1tap_autofiller_sdk:
                accountList.setVisibility(View.VISIBLE);
                ((ImageView) v).setImageResource(R.drawable.pb_widget_closeupbtn);
                v.setVisibility(View.GONE);
                copySection.setVisibility(View.GONE);
                topSection.setVisibility(View.VISIBLE);
                pwbCopyIcon.setOnClickListener(null);
                break;
        }
    }

    @Override
    public void onAccountSelected(Context context, int position) {
        // Selection is acted on only when there is more than one account, so a one-row list
        // ignores it.
        if (assetWrappers.size() > 1) {
            usageTracker.recordVisit(assetWrappers.get(position));
            copySection.setVisibility(View.VISIBLE);
            accountList.setVisibility(View.GONE);
            copyPwd.setTag(position);
            copyUsername.setTag(position);
            connectedAsset.setText(context.getString(R.string.wc_connected_to) + " " + assetWrappers.get(position).asset.name);
            topSection.setVisibility(View.GONE);
            // The icon becomes the control that returns to the list, which is handled by the
            // wc_1tap_autofiller_sdk case in onClick.
            pwbCopyIcon.setImageResource(R.drawable.cb_widget_closeupbtn);
            pwbCopyIcon.setOnClickListener(this);
            pwbCopyIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    StandOutWindow.StandOutLayoutParams getParams(Context context, int id, int w, Display display) {
        ScreenUtil.Dimensions dim = ScreenUtil.getScreenDimensions(context);
        // The window spans the full screen width at position 0,0, and its height wraps its
        // content.
        return new StandOutWindow.StandOutLayoutParams(id, dim.width, StandOutWindow.StandOutLayoutParams.WRAP_CONTENT, 0, 0, w, display);
    }
}
