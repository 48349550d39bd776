/*
 * Base fragment that shows, edits or creates a single secured item as a set of Row views, either
 * embedded or inside a dialog. onViewCreated picks the mode from the arguments (item id -1 means
 * create), loads or creates the item and calls setMode, which toggles row editability, binds
 * fields and hides or restores the bottom bar. setupActionBar wires cancel and save controls for
 * edit and create. Save checks each row's changed flag, stores the item through
 * securedItemsService and returns to view mode. Subclasses supply item creation, field binding,
 * the post-save hook and resource ids, and use the bind helpers to connect rows to the item's
 * accessors.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.api.proxy.ServiceLevel;
import com.ixvafen.passwordbox.communication.services.secureditems.SecuredItemsService;
import com.ixvafen.passwordbox.fragment.PasswordBoxDialogFragment;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.safenote.SafeNoteItem;
import com.ixvafen.passwordbox.model.wallet.ColorAccessor;
import com.ixvafen.passwordbox.model.wallet.Country;
import com.ixvafen.passwordbox.model.wallet.CountryAccessor;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.model.wallet.DriversLicenseItem;
import com.ixvafen.passwordbox.model.wallet.GenderAccessor;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.model.wallet.MembershipItem;
import com.ixvafen.passwordbox.model.wallet.PassportItem;
import com.ixvafen.passwordbox.model.wallet.SocialSecurityNumberItem;
import com.ixvafen.passwordbox.model.wallet.State;
import com.ixvafen.passwordbox.model.wallet.StateProvinceAccessor;
import com.ixvafen.passwordbox.model.wallet.WalletItem;
import com.ixvafen.passwordbox.model.wallet.WalletItemGender;
import com.ixvafen.passwordbox.otto.event.UpdateDrawerEvent;
import com.ixvafen.passwordbox.tools.CountryProvider;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.tools.LocalContextTools;
import com.ixvafen.passwordbox.tools.ThemedAlertDialogBuilder;
import com.ixvafen.passwordbox.tools.ViewHelper;
import com.ixvafen.passwordbox.tools.ViewIterables;
import com.ixvafen.passwordbox.ui.BackableFragment;
import com.ixvafen.passwordbox.ui.OptionItemSelectedInterceptorFragment;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerLayout;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorView;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ListRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.RevealableRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;
import com.ixvafen.passwordbox.ui.wallet.detail.row.WalletPopup;
import com.ixvafen.toolbox.GeneralContextTools;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * T is the concrete item type; the item loaded from the service is cast to T unchecked, so a
 * subclass must only be opened with ids of its own item type.
 */
public abstract class AbstractDetailFragment<T extends SecuredItem> extends PasswordBoxDialogFragment implements BackableFragment, OptionItemSelectedInterceptorFragment {
    /**
     * Argument keys written by createArguments and read by getItemId and currentMode; currentMode
     * reads IS_EDIT through the literal "isEdit", so both must stay equal.
     */
    protected static final String ID = "id";
    protected static final String IS_EDIT = "isEdit";
    /**
     * Invalidated after the bottom bar changes visibility so the scroll content is redrawn.
     */
    ScrollView scrollView;
    /**
     * In-layout bar whose left button deletes and right button enters edit mode (see
     * refreshActionBar); inside setupActionBar the platform ActionBar parameter of the same name
     * shadows this field.
     */
    public WalletSplitActionbar actionbar;
    /**
     * Footer holding cancel and save buttons; may be absent from the layout, so every use checks
     * it for null.
     */
    private View footerView;
    @Inject
    protected SecuredItemsService securedItemsService;
    /**
     * Assigned in onViewCreated before setMode, because setMode can call bindFields, which uses
     * the country and state helpers that read this provider.
     */
    protected CountryProvider countryProvider;
    /**
     * Null until the first setMode call, so that first call always runs its switch, even for VIEW.
     */
    public Mode mode;
    public T item;

    public enum Mode {
        VIEW,
        EDIT,
        CREATE
    }

    /**
     * Builds the arguments read back by getItemId and currentMode; for example, itemId -1 opens
     * the fragment in CREATE mode whatever isEdit is, while 42 with isEdit true opens item 42 in
     * EDIT mode.
     */
    public static Bundle createArguments(long itemId, boolean isEdit) {
        Bundle args = new Bundle();
        args.putLong(ID, itemId);
        args.putBoolean(IS_EDIT, isEdit);
        return args;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The three views are looked up before the superclass call, so the fields are already set
        // by the time that call runs.
        scrollView = (ScrollView)view.findViewById(R.id.scrollview);
        actionbar = (WalletSplitActionbar)view.findViewById(R.id.action_bar);
        footerView = view.findViewById(R.id.wallet_retro_actionbar);
        super.onViewCreated(view, savedInstanceState);
        // In CREATE mode the item comes from the subclass and is not stored until save; otherwise
        // it is fetched by the argument id.
        if (currentMode() == Mode.CREATE) {
            item = createNewItem();
        } else {
            item = (T)securedItemsService.getItem(getItemId());
        }

        // Must come before setMode, which may trigger bindFields and with it the country and state
        // row bindings.
        countryProvider = CountryProvider.getInstance(getActivity());
        setMode(currentMode());
        // refreshActionBar runs after setMode so the delete and edit buttons are wired for the bar
        // whose visibility setMode has just set.
        refreshActionBar();
    }

    @Override
    
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Enables up navigation on the activity's action bar only when
        // LocalContextTools.isNotRegular holds for the activity.
        if (LocalContextTools.isNotRegular(getActivity())) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupActionBar(final Menu menu, ActionBar actionbar) {
        super.setupActionBar(menu, actionbar);

        // Asks the drawer to hide while a detail is open.
        bus.post(new UpdateDrawerEvent(UpdateDrawerEvent.State.HIDE));

        if (mode == Mode.VIEW) {
            // In a dialog the title goes on the dialog itself and the footer is hidden, since view
            // mode needs no save or cancel.
            if (isDialogShowing()) {
                if (item instanceof WalletItem) {
                    getDialog().setTitle(((WalletItem) item).getTitle());
                }
                if (footerView != null) footerView.setVisibility(View.GONE);
            } else {
                // Here actionbar is the platform ActionBar parameter, not the field.
                actionbar.setHomeButtonEnabled(true);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowHomeEnabled(true);
                final int logoResId = getLogoResId();
                // -1 from getLogoResId means the subclass has no logo and the current one is kept.
                if (logoResId != -1) actionbar.setLogo(logoResId);
                if (item instanceof WalletItem) {
                    actionbar.setTitle(((WalletItem) item).getTitle());
                }
            }
        } else {
            // Menu items are cleared while editing so only cancel and save are offered.
            if (menu != null) menu.clear();
            if (isDialogShowing()) {
                if (footerView != null) {
                    // Under ServiceLevel.LOCAL the footer stays hidden, so a dialog in edit mode
                    // has no save or cancel buttons there.
                    if (serviceLevel == ServiceLevel.LOCAL) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                        footerView.findViewById(R.id.wallet_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeDetail();
                            }
                        });
                        footerView.findViewById(R.id.wallet_save).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The keyboard is hidden first so pending input does not cover the
                                // item once the fragment returns to view mode.
                                ViewHelper.hideKeyboard(getActivity());
                                if (item != null) {
                                    boolean itemHasChanged = false;
                                    // The item counts as modified if any row in the view tree has
                                    // its changed flag set; with no changed rows nothing is
                                    // stored.
                                    for (Row row : getRows()) {
                                        if (row.changed) {
                                            itemHasChanged = true;
                                            break;
                                        }
                                    }
                                    if (itemHasChanged) {
                                        // The update date is stamped only for modified items,
                                        // before the create or save call sends them.
                                        item.setLastUpdateDate(new Date());
                                        // When the service level is not editable the edit is not
                                        // stored, yet the mode still switches back to VIEW below.
                                        if (serviceLevel.isEditable()) {
                                            // A new item (CREATE mode) goes through createItem, an
                                            // existing one through saveItem.
                                            if (item.isNew()) {
                                                securedItemsService.createItem(item, new SecuredItemsService.OnOperationListener() {
                                                    @Override
                                                    public void onOperationComplete(SecuredItem result, boolean success) {
                                                        // Maps the created item's type to an analytics
                                                        // label; types not listed send no signal. The checks
                                                        // run top to bottom, so the first matching type
                                                        // wins.
                                                        String documentKind = null;
                                                        if (result instanceof PassportItem) {
                                                            documentKind = "passport";
                                                        } else if (result instanceof SocialSecurityNumberItem) {
                                                            documentKind = "social_security_number";
                                                        } else if (result instanceof MembershipItem) {
                                                            documentKind = "membership";
                                                        } else if (result instanceof IdentityItem) {
                                                            documentKind = "address_book";
                                                        } else if (result instanceof DriversLicenseItem) {
                                                            documentKind = "drivers_license";
                                                        } else if (result instanceof CreditCardItem) {
                                                            documentKind = "credit_card";
                                                        } else if (result instanceof SafeNoteItem) {
                                                            documentKind = "safe_notes";
                                                        }
                                                        if (documentKind != null) {
                                                            AnalyticsToolbox.sendSignal(getActivity(), "Created new document", new Props("document_kind", documentKind));
                                                        }
                                                        // onItemSaved is called whatever the success flag
                                                        // says.
                                                        onItemSaved();
                                                    }
                                                });
                                            } else {
                                                securedItemsService.saveItem(item, new SecuredItemsService.OnOperationListener() {
                                                    @Override
                                                    public void onOperationComplete(SecuredItem result, boolean success) {
                                                        onItemSaved();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                                // The switch to VIEW happens at once, without waiting for the
                                // asynchronous create or save to complete.
                                setMode(Mode.VIEW);
                                refreshActionBar();
                            }
                        });
                    }
                }
            } else {
                // Embedded (not in a dialog) only JS_BRIDGE replaces the action bar content with a
                // custom view holding cancel and save, and disables home and title.
                if (serviceLevel == ServiceLevel.JS_BRIDGE) {
                    ActionBar.LayoutParams customParams = new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    View actionbarView = LayoutInflater.from(getActivity()).inflate(R.layout.retro_actionbar, null);
                    actionbar.setCustomView(actionbarView,customParams);
                    actionbar.setDisplayShowCustomEnabled(true);
                    actionbar.setTitle("");
                    actionbar.setDisplayShowHomeEnabled(false);
                    actionbar.setHomeButtonEnabled(false);
                    actionbar.setDisplayHomeAsUpEnabled(false);
                    actionbarView.findViewById(R.id.wallet_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDetail();
                        }
                    });
                    // Same save sequence as the dialog footer button above; the two handlers must
                    // be changed together.
                    actionbarView.findViewById(R.id.wallet_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHelper.hideKeyboard(getActivity());
                            if (item != null) {
                                boolean itemHasChanged = false;
                                for (Row row : getRows()) {
                                    if (row.changed) {
                                        itemHasChanged = true;
                                        break;
                                    }
                                }
                                if (itemHasChanged) {
                                    item.setLastUpdateDate(new Date());
                                    if (serviceLevel.isEditable()) {
                                        if (item.isNew()) {
                                            securedItemsService.createItem(item, new SecuredItemsService.OnOperationListener() {
                                                @Override
                                                public void onOperationComplete(SecuredItem result, boolean success) {
                                                    String documentKind = null;
                                                    if (result instanceof PassportItem) {
                                                        documentKind = "passport";
                                                    } else if (result instanceof SocialSecurityNumberItem) {
                                                        documentKind = "social_security_number";
                                                    } else if (result instanceof MembershipItem) {
                                                        documentKind = "membership";
                                                    } else if (result instanceof IdentityItem) {
                                                        documentKind = "address_book";
                                                    } else if (result instanceof DriversLicenseItem) {
                                                        documentKind = "drivers_license";
                                                    } else if (result instanceof CreditCardItem) {
                                                        documentKind = "credit_card";
                                                    } else if (result instanceof SafeNoteItem) {
                                                        documentKind = "safe_notes";
                                                    }
                                                    if (documentKind != null) {
                                                        AnalyticsToolbox.sendSignal(getActivity(), "Created new document", new Props("document_kind", documentKind));
                                                    }
                                                    onItemSaved();
                                                }
                                            });
                                        } else {
                                            securedItemsService.saveItem(item, new SecuredItemsService.OnOperationListener() {
                                                @Override
                                                public void onOperationComplete(SecuredItem result, boolean success) {
                                                    onItemSaved();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            setMode(Mode.VIEW);
                            refreshActionBar();
                        }
                    });
                }
            }
        }
        // Called again at the end so the bottom bar reflects the mode and service level just
        // configured.
        refreshActionBar();
    }

    /**
     * In EDIT mode every row is reset and the mode drops back to VIEW, discarding unsaved edits;
     * in CREATE mode rows are left as they are. The detail is then closed, by dismissing the
     * dialog or popping the back stack.
     */
    private void closeDetail() {
        if (mode == Mode.EDIT) {
            for(Row row : getRows()) {
                row.reset();
            }
            setMode(Mode.VIEW);
        }
        refreshActionBar();
        GeneralContextTools.hideSoftKeyboard(getActivity());
        if (isDialogShowing()) {
            getDialog().dismiss();
        } else {
            FragmentUtils.popBackStack(getActivity());
        }
    }

    /**
     * When the service level is editable, shows the bottom bar and rewires its buttons: left asks
     * to confirm deletion, right switches to EDIT. Otherwise the bar is hidden; that branch does
     * not check actionbar for null.
     */
    final void refreshActionBar() {
        if (serviceLevel.isEditable()) {
            if (this.actionbar != null) {
                this.actionbar.setVisibility(View.VISIBLE);
                scrollView.invalidate();
                this.actionbar.leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final int titleResId = getDeleteTitleResId();
                        final int messageResId = getDeleteMessageResId();
                        ThemedAlertDialogBuilder.createBuilder(getActivity(), 3)
                                .setTitle(titleResId)
                                .setMessage(getString(messageResId))
                                .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The application context is captured before deletion
                                        // because the fragment is closed right after the call, and
                                        // the result toast only needs a context that outlives it.
                                        final Context applicationContext = getActivity().getApplicationContext();
                                        // Deletion is asynchronous; its callback only reports
                                        // success or failure with a toast.
                                        securedItemsService.deleteItem(item, new SecuredItemsService.OnOperationListener() {
                                            @Override
                                            public void onOperationComplete(SecuredItem item, boolean success) {
                                                if (success) {
                                                    Toast.makeText(applicationContext, R.string.wallet_item_deleted, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(applicationContext, R.string.wallet_item_error_deleting, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        // Closes the detail immediately, without waiting for the
                                        // delete result.
                                        if (isDialogShowing()) {
                                            getDialog().dismiss();
                                        } else {
                                            FragmentUtils.popBackStack(getActivity());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setCancelable(true)
                                .show();

                    }
                });
                this.actionbar.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setMode(Mode.EDIT);
                    }
                });
            }
        } else {
            this.actionbar.setVisibility(View.GONE);
            scrollView.invalidate();
        }
    }

    /**
     * An id of -1 (no arguments or no ID key) means CREATE; otherwise the isEdit flag picks EDIT
     * or VIEW, defaulting to VIEW when arguments are missing.
     */
    private Mode currentMode() {
        final long id = this.getItemId();
        if (id == -1) {
            return Mode.CREATE;
        } else {
            boolean isEdit = getArguments() != null ? getArguments().getBoolean("isEdit", false) : false;
            return isEdit ? Mode.EDIT : Mode.VIEW;
        }
    }

    /**
     * Does nothing if the mode is unchanged. CREATE hides the bar instantly and EDIT animates it
     * away; both make rows editable, bind fields and show the keyboard. VIEW restores the bar and
     * locks the rows. Every change ends by invalidating the options menu.
     */
    private void setMode(Mode newMode) {
        if (this.mode != newMode) {
            this.mode = newMode;
            switch (this.mode) {
                case CREATE:
                    hideActionBar(false);
                    setRowsEditable(true);
                    bindFields();
                    showSoftKeyboard();
                    break;
                case EDIT:
                    hideActionBar(true);
                    setRowsEditable(true);
                    bindFields();
                    showSoftKeyboard();
                    break;
                case VIEW:
                    if (serviceLevel.isEditable()) {
                        // Cancels any running hide animation and resets alpha and translation, so
                        // a half-finished slide-out cannot leave the bar faded or offset.
                        ViewPropertyAnimator.animate(actionbar).cancel();
                        com.nineoldandroids.view.ViewHelper.setAlpha(actionbar, 1f);
                        com.nineoldandroids.view.ViewHelper.setTranslationY(actionbar, 0f);
                        actionbar.setVisibility(View.VISIBLE);
                        // In a dialog the footer with save and cancel is hidden again once
                        // viewing.
                        if (isDialogShowing() && footerView != null) footerView.setVisibility(View.GONE);
                    }
                    setRowsEditable(false);
                    break;
            }
            // Invalidating the options menu triggers setupActionBar again, which rebuilds the
            // controls for the new mode.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void showSoftKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Applies to every Row found in the current view tree (see getRows).
     */
    private void setRowsEditable(boolean editable) {
        for (Row row : getRows()) {
            row.setEditable(editable);
        }
    }

    /**
     * Slides the bar down by its measured height while fading it out; before the bar is measured,
     * the height is 0, so it only fades. With animate false the duration is 0 and the end callback
     * still hides it.
     */
    private void hideActionBar(boolean animate) {
        ViewPropertyAnimator animation = ViewPropertyAnimator.animate(actionbar)
                .translationY(actionbar.getMeasuredHeight())
                .alpha(0).setInterpolator(new AccelerateInterpolator(1.5f));
        animation.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If the mode went back to VIEW before the animation ended, the bar is left
                // visible, since VIEW has already restored it.
                if (mode == Mode.VIEW) {
                    return;
                }
                actionbar.setVisibility(View.GONE);
                scrollView.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        if (!animate) {
            animation.setDuration(0);
        }
        animation.start();
    }

    /**
     * Returns -1 when there are no arguments or no ID key, which currentMode treats as CREATE.
     */
    public final long getItemId() {
        return getArguments() != null ? getArguments().getLong(ID,-1) : -1;
    }

    @Override
    
    public final boolean onBackPressed() {
        // Back always closes the detail and is always reported as handled.
        closeDetail();
        return true;
    }

    /**
     * Called only when the fragment opens in CREATE mode; the result is not stored until saved.
     */
    protected abstract T createNewItem();

    /**
     * Called by setMode on entering CREATE or EDIT, after the rows are made editable.
     */
    protected abstract void bindFields();

    /**
     * Called from the create or save callback, regardless of the success flag.
     */
    protected abstract void onItemSaved();

    protected abstract int getDeleteTitleResId();

    protected abstract int getDeleteMessageResId();

    /**
     * Return -1 when no logo should be set on the action bar.
     */
    protected abstract int getLogoResId();

    /**
     * The method type parameter T shadows the class's T. Sets the row value and listener, and adds
     * a long-press that, in VIEW mode only, opens a WalletPopup for rows that can be copied or
     * revealed. Returning false leaves the long-press unconsumed.
     */
    public final <T> void bindRow(Row<T> row, T accessor, Row$OnValueChangeListener<T> valueChangeListener) {
        row.setValue(accessor);
        row.valueChangeListener = valueChangeListener;
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mode == Mode.VIEW) {
                    if (row.canCopy() || row instanceof RevealableRow) {
                        WalletPopup popup = new WalletPopup(getActivity(), (Row) v);
                        // The popup is anchored to the row, shifted right by the row's right edge
                        // and 10 pixels up.
                        popup.showAsDropDown(popup.row, popup.row.getRight(), -10);
                        popup.update();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Binds a country list with no dependent state row.
     */
    protected final void bindListRow(ListRow row) {
        bindCountryRow(row, null);
    }

    /**
     * Acts only when the item implements CountryAccessor. Fills the country options, selects the
     * item's country code or none if unknown, and on change writes the new country and rebinds the
     * state row so its options follow the country.
     */
    protected final void bindCountryRow(ListRow countryRow, final ListRow stateRow) {
        if (item instanceof CountryAccessor) {
            final CountryAccessor accessor = (CountryAccessor) item;
            countryRow.setOptions(countryProvider.countryNames);

            Country country = findCountry(accessor);
            if (country != null) {
                countryRow.setValue(country.getCode());
            } else {
                countryRow.setValue(null);
            }
            countryRow.valueChangeListener = new Row$OnValueChangeListener<String>() {
                @Override
                public void onValueChanged(String country) {
                    ((CountryAccessor) item).setCountry(country);
                    bindStateRow(stateRow);
                }
            };
            bindStateRow(stateRow);
        }
    }

    /**
     * Casts item to CountryAccessor before checking stateRow, so the item must implement it even
     * when stateRow is null. A country with states fills the options code to name and enables the
     * row; one without clears the row and the item's state and disables the row.
     */
    final void bindStateRow(final ListRow stateRow) {
        final Country country = findCountry((CountryAccessor) item);
        if (stateRow != null) {
            if (item instanceof StateProvinceAccessor) {
                final StateProvinceAccessor accessor = (StateProvinceAccessor) item;
                if (countryProvider.getStates(country).size() > 0) {
                    List<State> states = countryProvider.getStates(country);
                    LinkedHashMap<String, String> options;
                    if (states.size() == 0) {
                        options = new LinkedHashMap<>();
                    } else {
                        options = new LinkedHashMap<>();
                        for (State state : states) {
                            options.put(state.getCode(), state.getName());
                        }
                    }
                    stateRow.setOptions(options);
                    stateRow.setEnabled(true);
                    // If the stored state is not found for this country, the row keeps its
                    // previous value and the item's state is not overwritten.
                    State state = countryProvider.findState(country, accessor.getState());
                    if (state != null) {
                        stateRow.setValue(state.getCode());
                        accessor.setState(state.getCode());
                    }
                } else {
                    stateRow.setValue(null);
                    accessor.setState(null);
                    stateRow.setEnabled(false);
                }
                // The listener is replaced on every rebind, so edits always write to the current
                // item.
                stateRow.valueChangeListener = new Row$OnValueChangeListener<String>() {
                    @Override
                    public void onValueChanged(String s) {
                        accessor.setState(s);
                    }
                };
            }
        }
    }

    /**
     * Resolves the item's stored country value through the provider; the result may be null when
     * nothing matches.
     */
    private Country findCountry(CountryAccessor accessor) {
        return countryProvider.findCountry(accessor.getCountry());
    }

    /**
     * Offers exactly two options keyed by the gender's string value with localized labels; the
     * chosen key is mapped back via findByStrValue. The item's current gender must be non-null,
     * because its strValue is read.
     */
    protected final void bindGenderRow(ListRow genderRow) {
        if (this.item instanceof GenderAccessor) {
            final GenderAccessor accessor = (GenderAccessor) this.item;
            LinkedHashMap<String, String> options = new LinkedHashMap<>();
            options.put(WalletItemGender.MALE.strValue(), getString(WalletItemGender.MALE.getStringResourceId()));
            options.put(WalletItemGender.FEMALE.strValue(), getString(WalletItemGender.FEMALE.getStringResourceId()));
            genderRow.setOptions(options);
            this.bindRow(genderRow, accessor.getGender().strValue(), new Row$OnValueChangeListener<String>() {
                @Override
                public void onValueChanged(String genderCode) {
                    accessor.setGender(WalletItemGender.findByStrValue(genderCode));
                }
            });
        }
    }

    /**
     * Rebuilds one swatch per available color in the layout, then binds the row to the item's hex
     * color. The swatch map and child views are replaced, so rebinding never duplicates swatches.
     */
    public final void bindColorRow(ColorPickerRow colorPickerRow) {
        if (this.item instanceof ColorAccessor) {
            final ColorAccessor accessor = (ColorAccessor) this.item;
            final String[] colors = accessor.availableColors();
            final ColorPickerLayout colorLayout = colorPickerRow.colorLayout;
            colorLayout.colorViews = new LinkedHashMap<>();
            colorLayout.removeAllViews();
            // silent stays true while the swatches are rebuilt and preselected, and is set back to
            // false before bindRow.
            colorLayout.silent = true;
            for (final String color : colors) {
                ColorView colorView = new ColorView(colorLayout.getContext());
                int size = (int) colorLayout.getContext().getResources().getDimension(R.dimen.color_swatch_size);
                int margin = (int) colorLayout.getContext().getResources().getDimension(R.dimen.color_swatch_margin);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Only a left margin is set, so swatches are spaced from each other and from the
                // row's leading edge.
                params.setMargins(margin, 0, 0, 0);
                colorView.setLayoutParams(params);
                colorView.setColor(color);
                colorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorLayout.selectColor(color);
                    }
                });
                colorLayout.colorViews.put(color, colorView);
                colorLayout.addView(colorView);
            }
            // With no available colors nothing is selected.
            if (colors.length > 0) {
                // keep an existing selection, otherwise preselect the first color
                if (colorLayout.hasSelection) {
                    colorLayout.refreshSelection();
                } else {
                    colorLayout.selectColor(colors[0]);
                }
            }
            colorLayout.silent = false;
            // Binding happens after the preselection, so the row value set here is the item's
            // stored hex color.
            this.bindRow(colorPickerRow, accessor.getHexColor(), new Row$OnValueChangeListener<String>() {
                @Override
                public void onValueChanged(String color) {
                    accessor.setHexColor(color);
                }
            });
        }
    }

    @Override
    public final void onServiceLevelChanged(ServiceLevel serviceLevel) {
        super.onServiceLevelChanged(serviceLevel);
        getActivity().invalidateOptionsMenu();
        refreshActionBar();
    }

    /**
     * Walks the fragment's whole view tree depth first and keeps Row instances, so nested rows
     * count too; the walk is redone on every call and reflects the current views.
     */
    final Iterable<Row> getRows() {
        return ViewIterables.filterByType(ViewIterables.depthFirst(getView()), Row.class);
    }

}
