/*
 * Drives a floating overlay over another app that offers saved login accounts, then either
 * auto-injects the chosen login or shows copy buttons, depending on the OverlayViewState given at
 * construction. onStartCommand must run first to store the account list from the intent.
 * createAndAttachView then inflates the views, wires every click and editor listener to this
 * object, injects the session and usage dependencies, and shows either a selectable list or a
 * single-account row. Clicks, list selection and the master password prompt move the display
 * between these sections through the shared fields currentAssetWrapper and
 * repromptMasterPasswordSelected. getFlags reads whether the prompt is visible to decide if the
 * window may take focus.
 */
package com.ixvafen.autofiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.PBApplication;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.business.UsageTracker;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.toolbox.GeneralContextTools;

import java.util.ArrayList;

import javax.inject.Inject;

import wei.mark.standout.constants.StandOutFlags;

public class LoginAppOverlaySupport extends AbstractOverlaySupport implements TextView.OnEditorActionListener, OverlayMultiAccountAdapter.AccountSelectedListener {
    private static final String TAG = LoginAppOverlaySupport.class.getSimpleName();

    /**
     * Cap on visible list rows: any count above 2.5, meaning 3 or more accounts, fixes the list
     * height at 2.5 row heights, so the half row hints that the list scrolls.
     */
    private static final float MAX_HEIGHT_NUM_ROWS = 2.5f;

    /**
     * Null until createAndAttachView injects this object through the application's object graph,
     * so code that can run earlier must not rely on these two fields.
     */
    @Inject
    SessionManager sessionManager;
    @Inject
    UsageTracker usageTracker;
    /**
     * Set only by onStartCommand from the intent extras; null until then, which makes
     * createAndAttachView close the overlay.
     */
    private ArrayList<AssetWrapper> assetWrappers;
    /**
     * Once true, setupSingleAccount shows the password prompt for an account with settings
     * enabled; nothing in this class sets it back to false.
     */
    private boolean repromptMasterPasswordSelected = false;
    /**
     * Fixed for the overlay's life; AUTO_INJECTION ends a selection by injecting the login, while
     * MANUAL_COPY ends it by showing the copy buttons.
     */
    private final OverlayViewState state;
    /**
     * Built lazily on the first setupMultiAsset call and reused afterwards.
     */
    private OverlayMultiAccountAdapter adapter;
    /**
     * May be null; when set, it is notified each time a settings-enabled account is drawn.
     */
    private FocusRequestListener listener;

    // Views
    private View headerPwbIcon;
    private View headerBackBtn;
    private TextView headerTitle;
    private View lytSingleAccount;
    private TextView txtSingleAccount;
    private View lytSingleAccountContainer;
    private View lytSingleAccountTitleLogin;
    private ImageView lytSingleAccountIcon;
    private RelativeLayout lytCopyPaste;
    private View repromptMasterPassword;
    private ListView multiAccountListView;
    private EditText repromptMasterPasswordEditText;
    private View windowBottomBorder;
    /**
     * The account the single row, the copy buttons and the password check act on; taken from the
     * first list entry or from a list selection.
     */
    private AssetWrapper currentAssetWrapper;

    /**
     * Dependencies are not injected here but in createAndAttachView, once a Context is available.
     */
    LoginAppOverlaySupport(OverlayViewState state, FocusRequestListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    View createAndAttachView(Context context, int overlayId, FrameLayout parent) {
        // With attachToRoot true, inflate returns parent itself, so every lookup below searches
        // the whole parent layout.
        View v = LayoutInflater.from(context).inflate(R.layout.autofiller_overlay_root, parent, true);

        headerTitle = (TextView) v.findViewById(R.id.overlay_window_header_title);
        lytSingleAccount = v.findViewById(R.id.overlay_account_single);
        txtSingleAccount = (TextView) lytSingleAccount.findViewById(R.id.overlay_account_title);
        lytSingleAccount.setOnClickListener(this);
        lytSingleAccountContainer = lytSingleAccount.findViewById(R.id.icon_container);
        lytSingleAccountTitleLogin = lytSingleAccount.findViewById(R.id.overlay_account_title_login);
        lytSingleAccountIcon = (ImageView) lytSingleAccount.findViewById(R.id.overlay_account_icon);
        lytCopyPaste = (RelativeLayout) v.findViewById(R.id.copy_paste_container);
        // Setup click events
        lytCopyPaste.findViewById(R.id.copy_username_btn).setOnClickListener(LoginAppOverlaySupport.this);
        lytCopyPaste.findViewById(R.id.copy_password_btn).setOnClickListener(LoginAppOverlaySupport.this);

        windowBottomBorder = v.findViewById(R.id.unique_window_bottom_border);

        multiAccountListView = (ListView) v.findViewById(R.id.container_multi_accounts_list);

        // Add an empty header view to act as top padding for the list.
        View headerPadding = new View(context);
        headerPadding.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.unique_window_blurred_list_padding)));
        multiAccountListView.addHeaderView(headerPadding);

        repromptMasterPassword = v.findViewById(R.id.master_password_reprompt);
        repromptMasterPasswordEditText = (EditText) repromptMasterPassword.findViewById(R.id.master_password_reprompt_field);
        repromptMasterPasswordEditText.setOnEditorActionListener(this);
        ((TextView) repromptMasterPassword.findViewById(R.id.master_password_reprompt_submit)).setOnClickListener(this);

        headerBackBtn = v.findViewById(R.id.overlay_window_header_back_btn);
        headerBackBtn.setOnClickListener(this);
        headerPwbIcon = v.findViewById(R.id.overlay_window_header_pwb_icon);
        headerPwbIcon.setOnClickListener(this);

        // Without an account list the overlay closes itself, and injection is skipped, so the
        // injected fields stay null.
        if (assetWrappers == null) {
            BugSenseHandler.sendEvent("LoginOverlay creation - no assetWrappers");
            PBLog.log();
            OverlayWindow.closeOverlay(context, AutoFillerService.Target.EXTERNAL_APP);
        } else {
            ((PBApplication) context.getApplicationContext()).getObjectGraph().inject(this);
            // Two or more accounts show the list, exactly one shows the single row, and for an
            // empty list neither setup runs.
            if (assetWrappers.size() > 1) {
                setupMultiAsset(context);
            } else if (assetWrappers.size() == 1) {
                currentAssetWrapper = assetWrappers.get(0);
                setupSingleAccount();
            }
        }


        return v;
    }

    @Override
    void onConfigurationChanged(Context context, Configuration config) {
        // Nothing to do.
    }

    @Override
    int getFlags(final int defaultFlags) {
        // Only the branch without the prompt adds FLAG_WINDOW_FOCUSABLE_DISABLE, so the window can
        // take keyboard focus just while the master password field is on screen.
        return isRepromptMasterPasswordActive() ? StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE :
                StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    void onStartCommand(Context context, Intent intent) {
        // The list is replaced only when the key is present; the first account becomes current so
        // the single row has something to show.
        if (intent.getExtras().containsKey("BUNDLE_OVERLAY_ACCOUNTS")) {
            assetWrappers = intent.getExtras().getParcelableArrayList("BUNDLE_OVERLAY_ACCOUNTS");
            if (assetWrappers != null && !assetWrappers.isEmpty()) {
                currentAssetWrapper = assetWrappers.get(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back from a single account to the list: the list is redrawn, the back button hides
            // itself and the header icon returns to its normal drawable.
            case R.id.overlay_window_header_back_btn:
                setupMultiAsset(v.getContext());
                v.setVisibility(View.GONE);
                headerPwbIcon.setBackgroundResource(R.drawable.pwb_icon);
                break;
            case R.id.overlay_window_header_pwb_icon:
                // While the back button is showing, the header icon acts as back; otherwise it
                // opens the main app and reports the interaction as complete.
                if (headerBackBtn.isShown()) {
                    setupMultiAsset(v.getContext());
                    headerBackBtn.setVisibility(View.GONE);
                    headerPwbIcon.setBackgroundResource(R.drawable.pwb_icon);
                } else {
                    goToPasswordBox(v.getContext(), AutoFillerService.Target.EXTERNAL_APP);
                    AutoFillerServiceHelper.pushInteractionComplete(v.getContext());
                }
                break;
            // Example paths: in AUTO_INJECTION an account without settings injects at once; an
            // account with settings and no prompt yet sets the flag and redraws with the prompt;
            // in MANUAL_COPY an account without settings does nothing here, since its copy buttons
            // are already shown.
            case R.id.overlay_account_single:
                if (currentAssetWrapper != null) {
                    if (state == OverlayViewState.AUTO_INJECTION && !currentAssetWrapper.isSettingsEnabled()) {
                        injectLogin(v.getContext(), currentAssetWrapper);
                    } else if (currentAssetWrapper.isSettingsEnabled()) {
                        if (repromptMasterPasswordSelected) {
                            if (state == OverlayViewState.AUTO_INJECTION) {
                                injectLogin(v.getContext(), currentAssetWrapper);
                            } else {
                                setupSingleAccount();
                            }
                        } else {
                            repromptMasterPasswordSelected = true;
                            setupSingleAccount();
                        }
                    }
                }
                break;
            case R.id.copy_username_btn:
                // Both copy buttons hand the current account to the service helper with the
                // EXTERNAL_APP target.
                AutoFillerServiceHelper.pushCopyUsernameEvent(v.getContext(), currentAssetWrapper, AutoFillerService.Target.EXTERNAL_APP);
                break;
            case R.id.copy_password_btn:
                AutoFillerServiceHelper.pushCopyPasswordEvent(v.getContext(), currentAssetWrapper, AutoFillerService.Target.EXTERNAL_APP);
                break;
            case R.id.master_password_reprompt_submit:
                verifyMasterPassword(repromptMasterPasswordEditText);
                break;
            default:
                break;
        }
    }

    @Override
    void onCloseBtnClicked(View v) {
        // Hides every section and resets the header and bottom border, but keeps
        // currentAssetWrapper and repromptMasterPasswordSelected as they were.
        headerBackBtn.setVisibility(View.GONE);
        headerPwbIcon.setBackgroundResource(R.drawable.pwb_icon);
        lytSingleAccount.setVisibility(View.GONE);
        multiAccountListView.setVisibility(View.GONE);
        lytCopyPaste.setVisibility(View.GONE);
        repromptMasterPassword.setVisibility(View.GONE);
        windowBottomBorder.setBackgroundResource(R.drawable.oc_action_item_bot_bg);
    }

    @Override
    public void onAccountSelected(View accountItem, AssetWrapper assetWrapper) {
        // An account picked from the list skips the extra tap that the single-row path needs:
        // without settings in AUTO_INJECTION it injects at once, and otherwise it becomes current
        // with the flag already true, so a settings-enabled account opens straight on the prompt
        // while the back button leads back to the list.
        if (!assetWrapper.isSettingsEnabled() && state == OverlayViewState.AUTO_INJECTION) {
            injectLogin(accountItem.getContext(), assetWrapper);
        } else {
            currentAssetWrapper = assetWrapper;
            multiAccountListView.setVisibility(View.GONE);
            headerBackBtn.setVisibility(View.VISIBLE);
            headerPwbIcon.setBackgroundResource(R.drawable.pwb_icon_triggered);
            repromptMasterPasswordSelected = true;
            setupSingleAccount();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits on the keyboard's Go or Done action, or on a key-down event that carries no
        // specific action; returning true consumes the event, and false leaves other actions to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE
                || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            verifyMasterPassword(v);
            return true;
        }
        return false;
    }

    private void injectLogin(Context context, AssetWrapper accountItem) {
        // The visit is recorded and the overlay closed before the auto-login event is sent to the
        // service.
        usageTracker.recordVisit(accountItem);
        GeneralContextTools.prepareForInjection(context);
        OverlayWindow.closeOverlay(context, AutoFillerService.Target.EXTERNAL_APP);
        AutoFillerServiceHelper.pushAutoLoginEvent(context, accountItem);
    }

    private void verifyMasterPassword(TextView v) {
        // On a wrong password the field is cleared and a toast is shown while the prompt stays up
        // for another try; on success the prompt hides, and MANUAL_COPY records a visit and shows
        // the copy buttons, while AUTO_INJECTION injects the current account.
        if (sessionManager.checkPassword(v.getText().toString())) {
            repromptMasterPassword.setVisibility(View.GONE);
            if (state == OverlayViewState.MANUAL_COPY) {
                usageTracker.recordVisit(currentAssetWrapper);
                lytCopyPaste.setVisibility(View.VISIBLE);
                windowBottomBorder.setBackgroundResource(R.drawable.oc_action_item_bot);
                repromptMasterPasswordEditText.setText("");
                headerTitle.setText(R.string.overlay_header_copypaste);
            } else if (state == OverlayViewState.AUTO_INJECTION) {
                injectLogin(v.getContext(), currentAssetWrapper);
            }
        } else {
            v.setText("");
            Toast.makeText(v.getContext(), R.string.password_invalid, Toast.LENGTH_LONG).show();
        }
    }

    private void setupMultiAsset(Context context) {
        // The adapter keeps the list that was stored at its first creation.
        if (adapter == null) {
            adapter = new OverlayMultiAccountAdapter(assetWrappers, context, this);
        }
        multiAccountListView.setAdapter(adapter);
        // Example: with 4 accounts and a row height of 56 px, the list height becomes (int)(56 *
        // 2.5) = 140 px; with 2 accounts the layout params are left unchanged.
        if (adapter.getCount() > MAX_HEIGHT_NUM_ROWS) {
            int paramLayout = (int)(context.getResources().getDimensionPixelSize(R.dimen.oc_action_bar_item_height) * MAX_HEIGHT_NUM_ROWS);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paramLayout);
            multiAccountListView.setLayoutParams(params);
        }
        multiAccountListView.setVisibility(View.VISIBLE);
        lytSingleAccount.setVisibility(View.GONE);
        repromptMasterPassword.setVisibility(View.GONE);
        lytCopyPaste.setVisibility(View.GONE);
        windowBottomBorder.setBackgroundResource(R.drawable.oc_action_item_bot_bg);
        headerTitle.setText(R.string.overlay_header_select);
    }

    private void setupSingleAccount() {
        // The row is made visible even when there is no current account, but its content is only
        // filled when one exists.
        lytSingleAccount.setVisibility(View.VISIBLE);
        if (currentAssetWrapper != null) {
            txtSingleAccount.setText(currentAssetWrapper.asset.name);
            // Settings enabled: the row shows the prompt once the flag is set, or a tappable login
            // button before that, and copy buttons stay hidden in both cases.
            if (currentAssetWrapper.isSettingsEnabled()) {
                if (repromptMasterPasswordSelected) {
                    lytSingleAccountContainer.setBackgroundDrawable(null);
                    lytSingleAccountTitleLogin.setVisibility(View.GONE);
                    lytSingleAccountIcon.setImageResource(R.drawable.password_vault_ic);
                    repromptMasterPassword.setVisibility(View.VISIBLE);
                    headerTitle.setText(R.string.overlay_header_reprompt);
                } else {
                    lytSingleAccountContainer.setBackgroundResource(R.drawable.btn_overlay_action_bkgd);
                    lytSingleAccountTitleLogin.setVisibility(View.VISIBLE);
                    lytSingleAccountIcon.setImageResource(R.drawable.password_vault_ic_with_locker);
                    repromptMasterPassword.setVisibility(View.GONE);
                    headerTitle.setText(R.string.overlay_header_login);
                }
                lytCopyPaste.setVisibility(View.GONE);
                windowBottomBorder.setBackgroundResource(R.drawable.oc_action_item_bot_bg);
                // Called after the prompt's visibility is set, so a focus change that consults
                // getFlags sees the new state.
                if (this.listener != null) {
                    this.listener.onFocusChangeRequested();
                }
            } else {
                repromptMasterPassword.setVisibility(View.GONE);
                // Settings disabled: AUTO_INJECTION shows a tappable login button, while
                // MANUAL_COPY records a visit and shows the copy buttons at once.
                if (state == OverlayViewState.AUTO_INJECTION) {
                    lytCopyPaste.setVisibility(View.GONE);
                    windowBottomBorder.setBackgroundResource(R.drawable.oc_action_item_bot_bg);
                    lytSingleAccountContainer.setBackgroundResource(R.drawable.btn_overlay_action_bkgd);
                    lytSingleAccountIcon.setImageResource(R.drawable.password_vault_ic_with_locker);
                    lytSingleAccountTitleLogin.setVisibility(View.VISIBLE);
                    headerTitle.setText(R.string.overlay_header_login);
                } else {
                    // The guard skips recording when injection has not yet filled usageTracker.
                    if (usageTracker != null)
                    usageTracker.recordVisit(currentAssetWrapper);
                    lytSingleAccountContainer.setBackgroundDrawable(null);
                    lytSingleAccountTitleLogin.setVisibility(View.GONE);
                    lytSingleAccountIcon.setImageResource(R.drawable.password_vault_ic_with_locker);
                    lytCopyPaste.setVisibility(View.VISIBLE);
                    windowBottomBorder.setBackgroundResource(R.drawable.oc_action_item_bot);
                    headerTitle.setText(R.string.overlay_header_copypaste);
                }
            }
        }
    }

    boolean isRepromptMasterPasswordActive() {
        // Before the views exist, the answer is predicted from the data and relies on
        // assetWrappers already being set. Example: exactly one account with settings enabled
        // gives true, while two such accounts give false because the list is shown first. After
        // inflation, the prompt's actual visibility decides.
        return repromptMasterPassword == null
                ? assetWrappers.size() == 1 && assetWrappers.get(0).isSettingsEnabled()
                : repromptMasterPassword.getVisibility() == View.VISIBLE;
    }

    /**
     * Notified when the overlay requests a focus change.
     */
    interface FocusRequestListener {
        /**
         * Invoked from setupSingleAccount each time an account with settings enabled is drawn,
         * whether or not the prompt is showing.
         */
        void onFocusChangeRequested();
    }
}
