/*
 * Shows one account (asset) for viewing, editing or creating, either as a dialog or inside the
 * activity, and sends changes through AssetService. onViewCreated binds the views, fills them from
 * the asset and chooses between a three-step first-password flow (URL, username, password, tracked
 * in step) and the full form. updateView redraws fields, bars and buttons from asset.enabled,
 * isFirstFlow, step and serviceLevel; it runs on resume, on each step change and when the service
 * level changes. A save works on a copy of the asset and calls create or update; the result comes
 * back as a bus event, whose handler closes the fragment or re-enables saving, and may open an
 * editor on a copy. The password field starts empty and is filled when onStart's decryption
 * request answers with a PasswordDecryptedEvent.
 */
package com.ixvafen.passwordbox.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.api.vX.models.Asset;
import com.ixvafen.api.vX.models.wrapper.AssetWrapper;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.AssetService;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.business.FreemiumService;
import com.ixvafen.passwordbox.communication.PBCommunication;
import com.ixvafen.passwordbox.event.CreateAssetEvent;
import com.ixvafen.passwordbox.event.DeleteAssetEvent;
import com.ixvafen.passwordbox.event.UpdateAssetEvent;
import com.ixvafen.passwordbox.model.Sharee;
import com.ixvafen.passwordbox.otto.event.PasswordDecryptedEvent;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.RateAppHelper;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.passwordbox.tools.UrlHelper;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.ui.AccountSplitActionbar;
import com.ixvafen.passwordbox.ui.AlertMessage;
import com.ixvafen.passwordbox.ui.generator.PasswordGeneratorActivity;
import com.ixvafen.passwordbox.ui.image.IonToolkit;
import com.ixvafen.passwordbox.ui.legacy.VerifyEmailDialogFragment;
import com.ixvafen.toolbox.GeneralContextTools;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONObject;

public class EditAccountFragment extends PasswordBoxDialogFragment implements View.OnClickListener {
    private static final String TAG = EditAccountFragment.class.getSimpleName();

    private LinearLayout urlStepLayout;
    private LinearLayout usernameStepLayout;
    private LinearLayout passwordStepLayout;
    private Button backButton;
    Button nextButton;
    private RelativeLayout fieldsLayout;
    private TextView usernameHint;
    private TextView urlHint;
    private View focusHintView;
    private TextView passwordHint;
    ViewGroup rootLayout;
    private View sharingSection;
    private TextView sharedCountView;
    private ImageButton togglePasswordButton;
    private View openUrlContainer;
    private View togglePasswordContainer;
    private View copyPasswordContainer;
    private View copyUsernameContainer;
    private View bottomBar;
    private TextView saveButton;
    /**
     * True when the asset has a non-zero id. Example: getAssetId() of 42 gives true and 0 gives
     * false. It gates password decryption in onStart, the delete and copy buttons, and sharing.
     */
    private boolean isExistingAsset;
    /**
     * True when the asset's label is empty. In the first flow it starts the steps at URL entry
     * (step 0) rather than username entry (step 1). It also decides whether Back at step 1 closes
     * the fragment or returns to step 0.
     */
    private boolean urlEmpty;
    /**
     * Recomputed by updateView: false throughout the first flow, otherwise equal to asset.enabled.
     * It shows or hides the action bar's save button.
     */
    private boolean canEdit;
    boolean isFirstFlow;
    /**
     * Position in the first flow: 0 URL, 1 username, 2 password. Outside the first flow it is set
     * to 3, which none of updateView's step switches handle, and only the Back and Next click
     * handlers read it.
     */
    private int step;

    EditText titleField;
    EditText urlField;
    EditText usernameField;
    EditText passwordField;
    ImageButton openUrlButton;
    View shareButton;
    ImageButton generatePasswordButton;
    AccountSplitActionbar actionBar;

    /**
     * This field and the two after it are filled by
     * EditAccountFragment$$InjectAdapter.injectMembers. They are null until injection has run.
     */
    @Inject FreemiumService freemiumService;
    @Inject PBCommunication pbCommunication;
    @Inject AssetService assetService;

    @Inject SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * The account being shown. newInstance sets it directly; a fragment recreated by the system
     * reads it back from its arguments in onCreate. Code from onViewCreated on dereferences it
     * without a null check, so it must be set before the view is created.
     */
    AssetWrapper asset;
    private ImageView iconView;
    View placeholderView;
    private LinearLayout iconContainer;
    private ImageView titleImageView;
    private TextView titleLabel;
    private ImageButton copyUsernameButton;
    private ImageButton copyPasswordButton;
    private CompoundButton settingsToggle;
    LinearLayout contentLayout;

    /**
     * Shared by all four text fields: as soon as any of them gains focus, the icon placeholder is
     * hidden. Losing focus does not show it again; only updateView or onViewCreated do that.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                placeholderView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Cleared while a create or update request is outstanding, which disables the action bar's
     * save button through updateView. It is set back to true on a duplicate or when a create or
     * update event reports failure.
     */
    private boolean canSave = true;
    /**
     * In copy mode the username starts blank and the bottom save-copy button is hidden.
     */
    private boolean isCopy = false;

    /**
     * Set when a copy of the account should be opened once the current save succeeds.
     */
    boolean copyRequested = false;

    /**
     * True from onStart's decrypt request until this asset's decrypted password is written into
     * the field. While it is true, focusEmptyField does not move focus to the still-empty password
     * field.
     */
    private boolean isDecrypting = false;

    /**
     * Get a new instance of the fragment.
     *
     * @param context the activity
     * @param asset   the selected asset
     * @param isCopy  is it a copy of an existing asset.
     * @return the new instance of the fragment
     */
    public static DialogFragment newInstance(Context context, AssetWrapper asset, boolean isCopy) {
        // The arguments keep asset and isCopy, so a fragment that Android builds again from them
        // (after a turn of the screen or a restore of the process) still has its asset.
        Bundle args = new Bundle();
        args.putSerializable("asset", asset);
        args.putBoolean("isCopy", isCopy);
        // instantiate attaches args as the fragment's arguments. The two fields are also set
        // directly, so this instance needs no read-back in onCreate.
        EditAccountFragment fragment = (EditAccountFragment) instantiate(context, EditAccountFragment.class.getName(), args);
        fragment.asset = asset;
        fragment.isCopy = isCopy;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // asset is still null only when the fragment was built without newInstance, as Android
        // does when recreating it. Only then are both values read back from the arguments bundle.
        if (asset == null) {
            asset = (AssetWrapper) getArguments().getSerializable("asset");
            isCopy = getArguments().getBoolean("isCopy");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (isDialogShowing()) { // is a dialog
            ViewHelper.styleDialog(getDialog());
        }
        return inflater.inflate(R.layout.fragment_edit_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (AccountSplitActionbar) view.findViewById(R.id.account_actionbar_layout);

        bottomBar = view.findViewById(R.id.edit_account_bottom_bar);
        openUrlContainer = view.findViewById(R.id.edit_account_open);
        openUrlButton = (ImageButton) view.findViewById(R.id.edit_account_open_url);
        togglePasswordContainer = view.findViewById(R.id.edit_account_password_container);
        togglePasswordButton = (ImageButton) view.findViewById(R.id.edit_account_toggle_password);
        generatePasswordButton = (ImageButton) view.findViewById(R.id.edit_account_generate_password);
        sharedCountView = (TextView) view.findViewById(R.id.edit_account_share_count);
        sharingSection = view.findViewById(R.id.edit_account_share_section);
        shareButton = view.findViewById(R.id.edit_account_share_button);
        rootLayout = (ViewGroup) view.findViewById(R.id.edit_account_layout);
        passwordHint = (TextView) view.findViewById(R.id.account_password_hint);
        focusHintView = view.findViewById(R.id.account_focus_hint);
        usernameHint = (TextView) view.findViewById(R.id.account_username_hint);
        urlHint = (TextView) view.findViewById(R.id.account_url_hint);
        fieldsLayout = (RelativeLayout) view.findViewById(R.id.edit_account_fields_layout);
        nextButton = (Button) view.findViewById(R.id.edit_next);
        backButton = (Button) view.findViewById(R.id.button_left);
        urlStepLayout = (LinearLayout) view.findViewById(R.id.account_url_layout);
        passwordStepLayout = (LinearLayout) view.findViewById(R.id.account_password_layout);
        usernameStepLayout = (LinearLayout) view.findViewById(R.id.account_username_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.account_content_layout);
        settingsToggle = (CompoundButton) view.findViewById(R.id.edit_account_bottom_toggle_settings);
        copyPasswordContainer = view.findViewById(R.id.edit_account_password_copy_container);
        copyUsernameContainer = view.findViewById(R.id.edit_account_username_copy_container);
        copyUsernameButton = (ImageButton) view.findViewById(R.id.edit_account_copy_username);
        copyPasswordButton = (ImageButton) view.findViewById(R.id.edit_account_copy_password);
        titleLabel = (TextView) view.findViewById(R.id.account_logo_container_label);
        titleImageView = (ImageView) view.findViewById(R.id.account_logo_container_image);
        iconContainer = (LinearLayout) view.findViewById(R.id.account_logo_container);
        placeholderView = view.findViewById(R.id.account_icon_container_placeholder);
        iconView = (ImageView) view.findViewById(R.id.account_icon_container_logo);
        passwordField = (EditText) view.findViewById(R.id.account_password_edit);
        usernameField = (EditText) view.findViewById(R.id.account_username_edit);
        urlField = (EditText) view.findViewById(R.id.account_url_edit);
        titleField = (EditText) view.findViewById(R.id.account_title_edit);
        saveButton = (TextView) view.findViewById(R.id.edit_account_save_bottom);

        // A non-zero id means the asset already exists. A null asset counts as new here, but the
        // code that follows dereferences asset anyway.
        isExistingAsset = asset != null && asset.getAssetId() != 0;
        // Needs a non-null asset whose label is null or the empty string; TextUtils.isEmpty treats
        // both alike.
        urlEmpty = asset != null && TextUtils.isEmpty(asset.getLabel());

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        openUrlButton.setOnClickListener(this);

        // Delete asks for confirmation in a custom dialog. Yes disables both action bar buttons
        // before calling deleteAsset, so no save or second delete can start while the request
        // runs. The fragment closes later, in handleDeleteAssetEvent.
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setInverseBackgroundForced(true);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialog = inflater.inflate(R.layout.dialog_delete, null);
                TextView title = (TextView) dialog.findViewById(R.id.delete_title);
                title.setText(R.string.delete_title);

                // The dialog is created before the button listeners are set, so the Yes and No
                // listeners can both capture the final deleteDialog and dismiss it.
                final AlertDialog deleteDialog = builder.create();

                Button no = (Button) dialog.findViewById(R.id.button_left);
                Button yes = (Button) dialog.findViewById(R.id.delete_yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        actionBar.setRightButtonEnabled(false);
                        actionBar.disableLeftButton();
                        assetService.deleteAsset(asset);
                        deleteDialog.dismiss();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view12) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setView(dialog);
                deleteDialog.show();
            }
        });

        actionBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAsset();
            }
        });

        // The title is set only when the asset already exists and the fragment is shown as a
        // dialog.
        if (isExistingAsset && isDialogShowing()) {
            String assetName = asset.asset.name;
            if (isDialogShowing()) { // Dialog
                getDialog().setTitle(assetName);
            } else { // Activity
                getActivity().getActionBar().setTitle(assetName);
            }
        }

        // In the first flow, Next or Enter on the URL field validates the URL and then advances
        // exactly like the Next button. An invalid URL shows a message whose action puts focus
        // back on the field. Returning false keeps the default editor-action handling.
        urlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL)
                        && isFirstFlow) {
                    if (UrlHelper.isInvalidUrl(urlField.getText().toString())) {
                        AlertMessage.showMessage(getActivity(), getString(R.string.invalid_url), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                urlField.requestFocus();
                            }
                        }, null);
                    } else {
                        onClick(nextButton);
                    }
                }

                return false;
            }
        });

        // In the first flow, Next or Enter on the username field goes through the Next button's
        // handler, which also rejects an empty username.
        usernameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL)
                        && isFirstFlow) {
                    onClick(nextButton);
                }

                return false;
            }
        });

        // Done or Enter on the password field goes through onClick(nextButton) in the first flow,
        // where step 2 saves or, at the LOCAL level, shows a toast. In the full form it calls
        // saveAsset directly.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (isFirstFlow) {
                        onClick(nextButton);
                    } else {
                        saveAsset();
                    }
                }

                return false;
            }
        });

        passwordField.setTypeface(Typeface.DEFAULT);

        // On older platforms, size the content layout to the root layout once it has been laid out.
        if (Build.VERSION.SDK_INT < 11) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so the height is
                            // copied from the root layout only once, after the first layout pass.
                            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                            p.height = rootLayout.getMeasuredHeight();
                            contentLayout.setLayoutParams(p);
                        }
                    });
        }

        // For a disabled asset, password generation and sharing are hidden. If the asset is also
        // not visible, the show-password toggle and both copy buttons are hidden as well, so none
        // of the controls that read the password field stay on screen.
        if (!asset.enabled) {
            generatePasswordButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

            if (!asset.isVisible()) {
                togglePasswordButton.setVisibility(View.GONE);
                copyUsernameButton.setVisibility(View.GONE);
                copyPasswordButton.setVisibility(View.GONE);
            }
        }

        togglePasswordButton.setOnClickListener(this);
        copyUsernameButton.setOnClickListener(this);
        copyPasswordButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Starts the password generator activity. The request code 47617 is matched in
        // onActivityResult, which writes the returned password into the field.
        generatePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PasswordGeneratorActivity.createIntent(getActivity());
                startActivityForResult(intent, 47617);
            }
        });

        // The first flow runs when the stored tutorial state is anything other than 3, or when the
        // total asset count is zero or less. Example: state 3 with 5 assets gives the full form;
        // state 3 with 0 assets, or state 2 with any count, gives the first flow.
        isFirstFlow = new SharedPreferencesHelper(getActivity()).getTutorialState() != 3
                        || pbCommunication.getTotalAssetCount() <= 0;
        if (isFirstFlow) {
            // Starts at URL entry only when the label is empty. Otherwise the URL step is skipped
            // and the flow begins at username entry.
            if (urlEmpty) {
                step = 0;
            } else {
                step = 1;
            }


            AnalyticsToolbox.sendSignal(getActivity(), "Viewed first password flow", (JSONObject) null);
        } else {
            // Outside the first flow, step is 3, beyond the three cases the step switches handle.
            step = 3;
        }

        // A label starting with http is loaded as the large icon image, with the default rounded
        // icon when loadImage returns false. Any other label clears the icon.
        if (!asset.getLabel().startsWith("http")) {
            iconView.setImageDrawable(null);
        } else {
            boolean result = IonToolkit.loadImage(iconView, asset.getLabel());
            if (!result) {
                iconView.setImageResource(R.drawable.passwordbox_icon_default_large_rounded);
            }
        }
        placeholderView.setVisibility(View.VISIBLE);
        // For a label with no http anywhere, the row shows the asset name beside a favicon for its
        // domain. The default icon is used when the domain is empty or loadFavIcon returns false.
        // Any label containing http hides the row.
        if (!asset.getLabel().contains("http")) {
            final String domain = asset.getDomain();
            iconContainer.setVisibility(View.VISIBLE);
            String assetName = asset.asset.name;
            titleLabel.setText(assetName);
            titleLabel.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(domain)) {
                boolean result = IonToolkit.loadFavIcon(titleImageView, domain);
                if (!result) {
                    titleImageView.setImageResource(R.drawable.passwordbox_icon_default_large_rounded);
                }
            } else {
                Drawable defaultIcon = getResources().getDrawable(R.drawable.passwordbox_icon_default_large_rounded);
                titleImageView.setImageDrawable(defaultIcon);
            }
        } else {
            iconContainer.setVisibility(View.GONE);
            titleLabel.setVisibility(View.GONE);
        }

        // A new, unsaved asset gets no delete button, no copy buttons and no open-URL button.
        if (!isExistingAsset) {
            actionBar.leftButton.setVisibility(View.GONE);
            copyUsernameButton.setVisibility(View.GONE);
            copyPasswordButton.setVisibility(View.GONE);
            openUrlButton.setVisibility(View.GONE);
        }

        // A null or empty asset URL is shown as an empty field.
        String url = TextUtils.isEmpty(asset.asset.url) ? "" : asset.asset.url;
        titleField.setText(asset.asset.name);
        urlField.setText(url);
        // In copy mode the username starts blank, while the title and URL still come from the
        // source asset.
        String username = isCopy ? "" : asset.asset.login;
        usernameField.setText(username);
        final String password = asset.asset.password;
        // The field starts empty and is filled by handlePasswordDecrypted. That handler writes
        // only into an empty field, so anything typed here first is kept.
        passwordField.setText("");
        settingsToggle.setChecked(asset.isSettingsEnabled());
        titleField.setOnFocusChangeListener(focusListener);
        usernameField.setOnFocusChangeListener(focusListener);
        urlField.setOnFocusChangeListener(focusListener);
        passwordField.setOnFocusChangeListener(focusListener);

        // The password is shown as plain text only when the asset is enabled and the user's
        // preference makes passwords visible. Every other case masks it.
        if (asset.enabled && sharedPreferencesHelper.isPasswordVisible()) {
            passwordField.setTransformationMethod(null);
        } else {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        updateSaveButton();
        // The label is a format string filled with the current title text, so it names the account
        // the copy comes from.
        saveButton.setText(String.format(getString(R.string.create_account_button_save_copy), titleField.getText().toString()));
        // Pressing the bottom button sets copyRequested. For an enabled asset, saveAsset runs and
        // the copy editor opens from the create or update success handler. A disabled asset skips
        // saving and opens the copy at once.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyRequested = true;
                GeneralContextTools.hideKeyboard(getActivity());
                if (asset.enabled) {
                    saveAsset();
                } else {
                    createCopy();
                }
            }
        });
    }

    /**
     * Visibility and enabled state are set independently: the button is hidden in copy mode and in
     * the first flow, and enabled only when the current service level is editable. A hidden button
     * may therefore still be enabled.
     */
    private void updateSaveButton() {
        if (isCopy || isFirstFlow) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }

        if (serviceLevel.isEditable()) {
            saveButton.setEnabled(true);
            saveButton.setClickable(true);
        } else {
            saveButton.setEnabled(false);
            saveButton.setClickable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment requests decryption again.
        // handlePasswordDecrypted ignores the answer when the field already holds text.
        if (isExistingAsset) {
            /*
             * Decrypt password in background; handlePasswordDecrypted fills the field when done.
             */
            isDecrypting = true;
            BugSenseHandler.leaveBreadcrumb("EditAccountFragment.onStart(), decryptPassword");
            assetService.decryptPassword(asset);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the whole screen each time the fragment resumes, including focus and keyboard
        // through focusEmptyField.
        updateView();

        AnalyticsToolbox.sendSignal(getActivity(), "Viewed screen", new Props("view_context", "passwords_edit"));
    }

    /**
     * Clickable and enabled are set together, so a disabled field takes neither taps nor edits.
     */
    private static void setFieldEnabled(EditText editText, boolean b) {
        editText.setClickable(b);
        editText.setEnabled(b);
    }

    /**
     * Focus the field that should be filled in next.
     */
    private void focusEmptyField() {
        // Does nothing for a disabled asset, so no field takes focus and the keyboard is not
        // opened.
        if (!asset.enabled) {
            return;
        }
        // In the first flow, focus and keyboard follow the step: URL at 0, username at 1, password
        // at 2.
        if (isFirstFlow) {
            if (step == 0) {
                urlField.requestFocus();
                GeneralContextTools.showKeyboard(urlField);
            } else if (step == 1) {
                usernameField.requestFocus();
                GeneralContextTools.showKeyboard(usernameField);
            } else if (step == 2) {
                passwordField.requestFocus();
                GeneralContextTools.showKeyboard(passwordField);
            }
        } else {
            // In the full form, focus goes to the first empty field in the order URL, username,
            // password. The password field is skipped while decryption is pending, since it is
            // about to be filled.
            if (urlField.getText().toString().equalsIgnoreCase("")) {
                urlField.requestFocus();
                GeneralContextTools.showKeyboard(urlField);
            } else if (usernameField.getText().toString().equalsIgnoreCase("")) {
                usernameField.requestFocus();
                GeneralContextTools.showKeyboard(usernameField);
            } else if (!isDecrypting && passwordField.getText().length() <= 0) {
                passwordField.requestFocus();
                GeneralContextTools.showKeyboard(passwordField);
            }
        }
    }

    /**
     * Update UI according to the current state of the fragment.
     */
    private void updateView() {
        // Three exclusive modes set the fields. A disabled asset has all fields off and only the
        // action bar. The first flow enables only the current step's field and hides both bars.
        // The full form turns all fields and the settings toggle on or off by
        // serviceLevel.isEditable(); only an editable level also shows the action bar.
        if (!asset.enabled) {
            setFieldEnabled(titleField, false);
            setFieldEnabled(urlField, false);
            setFieldEnabled(usernameField, false);
            setFieldEnabled(passwordField, false);
            bottomBar.setVisibility(View.GONE);
            actionBar.setVisibility(View.VISIBLE);
        } else if (isFirstFlow) {
            actionBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            switch (step) {
                case 0: // Set URL
                    setFieldEnabled(titleField, false);
                    setFieldEnabled(urlField, true);
                    setFieldEnabled(usernameField, false);
                    setFieldEnabled(passwordField, false);
                    break;
                case 1: // SET USERNAME
                    setFieldEnabled(titleField, false);
                    setFieldEnabled(urlField, false);
                    setFieldEnabled(usernameField, true);
                    setFieldEnabled(passwordField, false);
                    break;
                case 2: // SET Password
                    setFieldEnabled(titleField, false);
                    setFieldEnabled(urlField, false);
                    setFieldEnabled(usernameField, false);
                    setFieldEnabled(passwordField, true);
                    break;
            }
        } else {
            if (!serviceLevel.isEditable()) { // Disable all controls.
                setFieldEnabled(titleField, false);
                setFieldEnabled(urlField, false);
                setFieldEnabled(usernameField, false);
                setFieldEnabled(passwordField, false);
                settingsToggle.setEnabled(false);
                bottomBar.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.GONE);
            } else {
                setFieldEnabled(titleField, true);
                setFieldEnabled(urlField, true);
                setFieldEnabled(usernameField, true);
                setFieldEnabled(passwordField, true);
                settingsToggle.setEnabled(true);
                bottomBar.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.VISIBLE);
            }
        }

        updateSaveButton();
        // Rebuilds the options menu, which runs onCreateOptionsMenu again; that hides the drawer
        // and clears the action bar title.
        getActivity().invalidateOptionsMenu();

        // Focus is moved only after the fields are enabled, because a disabled field cannot take
        // focus.
        focusEmptyField();

        // Back reads Close wherever pressing it closes the fragment: at step 0, and at step 1 when
        // the URL step was skipped. At step 2, Next becomes Save and is hidden at the LOCAL
        // service level, where pressing it would only show a toast.
        if (isFirstFlow) {
            switch (step) {
                case 0:
                    backButton.setText(R.string.close);
                    nextButton.setText(R.string.button_next);
                    nextButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if (urlEmpty) {
                        backButton.setText(R.string.button_back);
                    } else {
                        backButton.setText(R.string.close);
                    }
                    nextButton.setText(R.string.button_next);
                    nextButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    backButton.setText(R.string.button_back);
                    nextButton.setText(R.string.save);
                    if (serviceLevel == ServiceLevel.LOCAL) {
                        nextButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        // Sharing controls appear only for a saved, enabled asset. The count badge additionally
        // needs sharees.
        boolean showSharingOptions = isExistingAsset && asset.enabled;
        shareButton.setVisibility(showSharingOptions ? View.VISIBLE : View.GONE);
        sharingSection.setVisibility(showSharingOptions ? View.VISIBLE : View.GONE);
        sharedCountView.setVisibility(asset.hasSharees() && showSharingOptions ? View.VISIBLE : View.GONE);
        // The badge is yellow if any sharee is unconfirmed and green otherwise. Example: three
        // sharees with one unconfirmed show 3 in yellow. A null list shows 0 in green.
        boolean hasUnconfirmedSharee = false;
        if (asset.sharees != null && asset.sharees.size() > 0) {
            for (Sharee sharee : asset.sharees) {
                if (!sharee.isConfirmed()) {
                    hasUnconfirmedSharee = true;
                    break;
                }
            }
        }
        sharedCountView.setTextColor(getResources().getColor(hasUnconfirmedSharee ? R.color.shared_yellow : R.color.shared_green));
        sharedCountView.setText(String.valueOf((asset.sharees == null ? 0 : asset.sharees.size())));

        if (isFirstFlow) {
            contentLayout.setVisibility(View.VISIBLE);
            canEdit = false;
            // In the first flow the field area stays hidden, with the placeholder and focus hint
            // shown, until one of the four fields has focus. Focus set by focusEmptyField earlier
            // in this method therefore usually reveals the fields at once.
            if (!usernameField.hasFocus() && !passwordField.hasFocus() && !titleField.hasFocus() && !urlField.hasFocus()) {
                fieldsLayout.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
                focusHintView.setVisibility(View.VISIBLE);
            } else {
                fieldsLayout.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                focusHintView.setVisibility(View.GONE);
            }

            // Only the layout for the current step is visible, and its hint is a format string
            // filled with the asset name.
            switch (step) {
                case 0: // Set URL
                    backButton.setVisibility(View.VISIBLE);
                    urlStepLayout.setVisibility(View.VISIBLE);
                    usernameStepLayout.setVisibility(View.GONE);
                    passwordStepLayout.setVisibility(View.GONE);
                    urlHint.setText(String.format(getString(R.string.account_url_hint), asset.asset.name));
                    break;
                case 1: // SET USERNAME
                    backButton.setVisibility(View.VISIBLE);
                    urlStepLayout.setVisibility(View.GONE);
                    usernameStepLayout.setVisibility(View.VISIBLE);
                    passwordStepLayout.setVisibility(View.GONE);
                    usernameHint.setText(String.format(getString(R.string.account_username_hint), asset.asset.name));
                    break;
                case 2: // SET Password
                    backButton.setVisibility(View.VISIBLE);
                    urlStepLayout.setVisibility(View.GONE);
                    usernameStepLayout.setVisibility(View.GONE);
                    passwordStepLayout.setVisibility(View.VISIBLE);
                    passwordHint.setText(String.format(getString(R.string.password_hint), asset.asset.name));
                    break;
            }
        } else {
            // In the full form, the step layouts, focus hint and open-URL button are hidden, and
            // canEdit follows asset.enabled.
            focusHintView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            canEdit = asset.enabled;
            openUrlButton.setVisibility(View.GONE);
            fieldsLayout.setVisibility(View.GONE);
        }

        // Each wrapper takes its button's current visibility, so a button hidden earlier in
        // onViewCreated or here also removes its container.
        openUrlContainer.setVisibility(openUrlButton.getVisibility());
        togglePasswordContainer.setVisibility(togglePasswordButton.getVisibility());
        copyUsernameContainer.setVisibility(copyUsernameButton.getVisibility());
        copyPasswordContainer.setVisibility(copyPasswordButton.getVisibility());

        // The save button appears only when editing is allowed, and is disabled while a save is
        // outstanding.
        actionBar.rightButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        actionBar.setRightButtonEnabled(canSave);
    }

    @Override
    public void onStop() {
        super.onStop();
        GeneralContextTools.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View view) {
        // The URL is read once here and used only by the open-URL case.
        String url = urlField.getText().toString();

        switch (view.getId()) {
            case R.id.edit_account_open_url: // Open url
                // When LocalContextTools.isNotRegular holds, a drawer-resize event is posted
                // before the browser fragment is added with the current URL text.
                if (LocalContextTools.isNotRegular(getActivity())) {
                    bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.SHOW_BROWSER_SIZE));
                }
                // open the browser
                FragmentUtils.addFragment(getActivity(), BrowserFragment.newInstance(getActivity(), url));
                break;

            case R.id.edit_account_toggle_password: // toggle password visibility
                // Toggle the password visibility
                if (passwordField.getTransformationMethod() == null) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordField.setTransformationMethod(null);
                    AnalyticsToolbox.sendSignal(getActivity(),
                            "Viewed clear password",
                            new Props("view_context", "passwords_edit",
                            "website_url", asset.getUrl(),
                            "asset_title", asset.asset.name));
                }
                passwordField.invalidate();
                break;

            case R.id.edit_account_copy_username: // Copy username
                // copy the username to the clipboard
                final String username = usernameField.getText().toString();
                GeneralContextTools.copyToClipboard(getActivity(), username);
                // The delayed task uses the application context rather than the activity, which
                // may be gone by the time the 2 * 60 * 1000 = 120000 ms delay has passed.
                final Context applicationContext = getActivity().getApplicationContext();
                // Clear the clipboard in 2 minutes if it still holds the copied text
                ThreadUtil.postDelayed(new Runnable() {
                    public void run() {
                        // Comparing with the current clipboard text leaves alone anything the user
                        // copied in the meantime; the clipboard is cleared only if it still equals
                        // the copied username.
                        if ((username != null) && (username.equals(GeneralContextTools.getClipboardText(applicationContext)))) {
                            GeneralContextTools.copyToClipboard(applicationContext, "");
                            Toast.makeText(applicationContext, R.string.copy_clipboard_cleared, Toast.LENGTH_LONG).show();
                        }
                    }
                }, 2 * 60 * 1000);
                Toast.makeText(getActivity(), R.string.copy_username, Toast.LENGTH_SHORT).show();
                break;

            case R.id.edit_account_copy_password: // Copy password
                // The analytics signal is sent before the copy, with the edit-screen context, the
                // asset URL and its name.
                AnalyticsToolbox.sendSignal(getActivity(), "Copied asset to clipboard",
                        AnalyticsToolbox.buildAssetContext(null,
                                "passwords_edit",
                                asset.getUrl(),
                                asset.asset.name));
                // copy the password to the clipboard
                final String password = passwordField.getText().toString();
                GeneralContextTools.copyToClipboard(getActivity(), password);
                final Context applicationContext2 = getActivity().getApplicationContext();
                // Clear the clipboard in 2 minutes if it still holds the copied text
                ThreadUtil.postDelayed(new Runnable() {
                    public void run() {
                        // Same check as for the username: the clipboard is cleared only if it
                        // still holds this password.
                        if ((password != null) && (password.equals(GeneralContextTools.getClipboardText(applicationContext2)))) {
                            GeneralContextTools.copyToClipboard(applicationContext2, "");
                            Toast.makeText(applicationContext2, R.string.copy_password_cleared, Toast.LENGTH_LONG).show();
                        }
                    }
                }, 2 * 60 * 1000);
                Toast.makeText(getActivity(), R.string.copy_password, Toast.LENGTH_SHORT).show();
                break;

            case R.id.button_left: // Go back in edit flow
                // Closes at the first step that was shown: step 0, or step 1 when the flow started
                // there because urlEmpty was false. Otherwise it goes back one step. Example: with
                // urlEmpty true, Back at step 1 goes to step 0 and Back at step 2 goes to step 1.
                if (step == 0 || (step == 1 && !urlEmpty)) {
                    closeFragment();
                } else {
                    step--;
                    updateView();
                }
                break;

            case R.id.edit_next: // Go to next step in edit flow
                // Each step validates its field before step++: the URL must pass UrlHelper and the
                // username must be non-empty. At step 2 the LOCAL level only shows a toast, while
                // any other level saves. Any other step value just increments.
                if (step == 0) {
                    if (UrlHelper.isInvalidUrl(urlField.getText().toString())) {
                        AlertMessage.showMessage(getActivity(), getString(R.string.invalid_url), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                urlField.requestFocus();
                            }
                        }, null);
                    } else {
                        step++;
                        updateView();
                    }
                } else if (step == 1) {
                    if (usernameField.getText().toString().equalsIgnoreCase("")) {
                        AlertMessage.showMessage(getActivity(), getString(R.string.invalid_username), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                usernameField.requestFocus();
                            }
                        }, null);
                    } else {
                        step++;
                        updateView();
                    }
                } else if (step == 2) {
                    if (serviceLevel == ServiceLevel.LOCAL) {
                        Toast.makeText(view.getContext(), R.string.login_2, Toast.LENGTH_LONG).show();
                    } else {
                        saveAsset();
                    }
                } else {
                    step++;
                    updateView();
                }
                break;

            case R.id.edit_account_share_button:
                // Sharing needs a verified email. Without one, the verify-email dialog is added
                // and registered on the bus so it receives events.
                if (!freemiumService.hasVerifiedEmail()) {
                    VerifyEmailDialogFragment editEmail = (VerifyEmailDialogFragment) VerifyEmailDialogFragment.newInstance(getActivity(), VerifyEmailDialogFragment.Source.SHARING_OPTION);
                    FragmentUtils.addFragment(getActivity(), editEmail);
                    bus.register(editEmail);
                } else {
                    // With a verified email, any dialog is dismissed first. Then the sharee list
                    // opens if the asset has sharees, and showSharePassword opens otherwise.
                    if (isDialogShowing()) {
                        getDialog().dismiss();
                    }
                    if (asset.hasSharees()) {
                        FragmentUtils.showSharePasswordPeople(getActivity(), asset);
                    } else {
                        FragmentUtils.showSharePassword(getActivity(), asset);
                    }
                }
                break;
            default:
                if (isFirstFlow) {
                    fieldsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected final void onServiceLevelChanged(ServiceLevel serviceLevel) {
        super.onServiceLevelChanged(serviceLevel);
        updateView();
    }

	/**
	 * Validates the form and sends a create or an update. An existing asset's unchanged URL is
	 * accepted even if UrlHelper rejects it; any other URL must pass. Title, username, URL and
	 * password must be non-blank.
	 */
	final void saveAsset() {
		String url = urlField.getText().toString();
		String title = titleField.getText().toString();
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		// URL input check
		if (isExistingAsset && url.equals(asset.asset.url) || !UrlHelper.isInvalidUrl(url)) {
			// Required fields check
			if (!title.trim().equals("") && !username.trim().equals("") && !url.trim().equals("") && !password.trim().equals("")) {
				// A valid save moves tutorial state 0 or 1 to 2; any other state is left
				// unchanged.
				SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getActivity());
				if (sharedPreferencesHelper.getTutorialState() == 1 || sharedPreferencesHelper.getTutorialState() == 0) {
					sharedPreferencesHelper.setTutorialState(2);
				}

                // Save controls are disabled before the request is sent, so the same form cannot
                // be submitted twice while waiting for the create or update event.
                canSave = false;

                nextButton.setEnabled(false);

				try {
					// Edits are written into the wrapper returned by asset.copy(), with settings
					// rebuilt from the toggle's checked state.
					AssetWrapper clone = asset.copy();
					clone.settings = new AssetWrapper.Settings(this.settingsToggle.isChecked());
					if (clone.asset == null) {
						clone.asset = new Asset();
					}
					clone.asset.name = title;
					if (clone.asset == null) {
						clone.asset = new Asset();
					}
					clone.asset.login = username;
					if (clone.asset == null) {
						clone.asset = new Asset();
					}
					clone.asset.password = password;
					if (clone.asset == null) {
						clone.asset = new Asset();
					}
					clone.asset.url = url;

					// A duplicate sends nothing: it restores canSave and the Next button and shows
					// a message.
					if (pbCommunication.isAssetDuplicated(clone)) {
						canSave = true;
						nextButton.setEnabled(true);
						AlertMessage.showMessage(getActivity(), getString(R.string.duplicate_account));
					} else {
						// Determine whether to add or update the asset
						boolean assetIsNew = (clone.asset == null) || (clone.asset.assetId == null);

						if (assetIsNew) {
							assetService.createAsset(clone);
						} else {
							assetService.updateAsset(clone);
						}
					}
				} catch (CloneNotSupportedException e) {
					PBLog.logError();
				}
                // For a new asset, the action bar's save button takes canSave, which is false
                // unless the save was found to be a duplicate, and delete is disabled.
                if (!isExistingAsset) {
                    actionBar.setRightButtonEnabled(canSave);
                    actionBar.disableLeftButton();
                }
			} else {
                AlertMessage.showMessage(getActivity(), getString(R.string.one_or_more_is_missing));
			}

            getActivity().invalidateOptionsMenu();
		} else {
            AlertMessage.showMessage(getActivity(), getString(R.string.invalid_url));
		}
    }

    /**
     * Handles only the generator's request code with RESULT_OK. The generated password replaces
     * whatever the field held, and a toast and analytics signal follow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 47617) && (resultCode == Activity.RESULT_OK)) {
            String pwd = data.getStringExtra("resultGeneratedPassword");
            passwordField.setText(pwd);
            Toast.makeText(getActivity(), R.string.generate_password_success, Toast.LENGTH_SHORT).show();
            AnalyticsToolbox.sendSignal(getActivity(), "Inserted generated password",
                    new Props("website_url", asset.getUrl(),
                            "asset_title", asset.asset.name));
        }
    }

    /**
     * Each rebuild of the options menu hides the drawer and clears the action bar title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));
        getActivity().getActionBar().setTitle("");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On success: toast, count toward the rating prompt, close if visible, open the copy editor if
     * the bottom button asked for one, then possibly show the rate dialog. On failure: restore all
     * save controls and hide the keyboard; the view is redrawn only when some view has focus.
     */
    @Subscribe
	public void handleCreateAssetEvent(CreateAssetEvent event) {
        if (event.state == CreateAssetEvent.State.SUCCESS) {
			Toast.makeText(getActivity(), R.string.account_saved, Toast.LENGTH_SHORT).show();
			RateAppHelper.incrementRateCount(getActivity());
            if (isVisible()) {
			    closeFragment();
            }
            if (copyRequested) {
                createCopy();
            }
            RateAppHelper.showRateDialogIfNeeded(getActivity(), freemiumService);
		} else {
			Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_LONG).show();
            canSave = true;
            nextButton.setEnabled(true);
            actionBar.setRightButtonEnabled(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getActivity().getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			    updateView();
            }
		}
	}

    /**
     * Same as handleCreateAssetEvent, but without the rating count or prompt. On failure it also
     * checks isVisible before touching focus and the keyboard.
     */
    @Subscribe
    public void handleUpdateAssetEvent(UpdateAssetEvent event) {
        if (event.state == UpdateAssetEvent.State.SUCCESS) {
            Toast.makeText(getActivity(), R.string.account_saved, Toast.LENGTH_SHORT).show();
            if (isVisible()) {
                closeFragment();
            }
            if (copyRequested) {
                createCopy();
            }
        } else {
            // there was an error!
            Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_LONG).show();
            canSave = true;
            nextButton.setEnabled(true);
            actionBar.setRightButtonEnabled(true);
            // hide the soft keyboard.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isVisible()) {
                View focus = getActivity().getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    updateView();
                }
            }
        }
    }

    /**
     * Closes on any delete event while visible, whatever the event holds.
     */
    @Subscribe
    public void handleDeleteAssetEvent(DeleteAssetEvent event) {
        if (isVisible()) {
            closeFragment();
        }
    }

    @Subscribe
    public void handlePasswordDecrypted(PasswordDecryptedEvent event) {
        // Uses only the event for this asset's id, and only while the field is still empty, so
        // typed text or a generated password is not overwritten. A null password becomes an empty
        // field.
        if (asset.getAssetId() == event.assetId.longValue()) {
            String decryptedPassword = event.password;
            if (passwordField.getText().length() == 0) {
                isDecrypting = false;
                passwordField.setText(decryptedPassword == null ? "" : decryptedPassword);
                // focusEmptyField runs again now that the password field may be filled.
                focusEmptyField();
            }
        }
    }

    /**
     * Opens a new editor on a fresh asset that holds only the name, the current URL field text and
     * the label; no id, login or password is carried over. copyRequested is cleared first, so a
     * later success event does not open a second copy.
     */
    final void createCopy() {
        copyRequested = false;
        Asset newAsset = new Asset();
        newAsset.name = asset.asset.name;
        newAsset.url = urlField.getText().toString();
        AssetWrapper copy = new AssetWrapper(newAsset);
        copy.label = asset.getLabel();

        FragmentUtils.showAssetEditor(getActivity(), copy, freemiumService.isAssetLimitReached(), true, false);
    }

    /**
     * Dismisses the dialog when shown as one; otherwise pops the activity's fragment back stack.
     */
    private void closeFragment() {
        if (isDialogShowing()) {
            getDialog().dismiss();
        } else {
            FragmentUtils.popBackStack(getActivity());
        }
    }
}
