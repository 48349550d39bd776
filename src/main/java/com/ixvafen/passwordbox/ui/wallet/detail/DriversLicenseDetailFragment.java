/*
 * Shows and edits one driver's license item through twelve detail rows. onViewCreated looks up the
 * rows, lets the base class prepare item and binds the country and state rows as a pair. It then
 * binds each remaining row to its current value and a listener that writes changes back through
 * item3. A finished save pops the back stack only while the fragment is still on screen.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.DriversLicenseItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.DateRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ListRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.TextRow;

public class DriversLicenseDetailFragment extends AbstractDetailFragment {
    private TextRow titleRow;
    private ListRow countryRow;
    private ListRow stateRow;
    private TextRow firstNameRow;
    private TextRow lastNameRow;
    private ListRow licenseClassRow;
    private DateRow dateOfBirthRow;
    private TextRow numberRow;
    private DateRow issueDateRow;
    private DateRow expirationDateRow;
    private TextRow noteRow;
    private ColorPickerRow colorRow;
    /**
     * Typed view of the base class's item, set in onViewCreated; the change listeners write
     * through it, so it stays null until then.
     */
    DriversLicenseItem item3;

    @Override
    protected final SecuredItem createNewItem() {
        // New items are driver's licenses, matching the cast in onViewCreated.
        return new DriversLicenseItem(getActivity());
    }

    public static Fragment closeDetail() {
        // Returns an instance with no arguments set, unlike newInstance.
        return new DriversLicenseDetailFragment();
    }

    public static Fragment newInstance(long itemId) {
        // Shorthand for opening an existing item, with addMode false.
        return newInstance(itemId, false);
    }

    public static Fragment newInstance(long itemId, boolean addMode) {
        DriversLicenseDetailFragment fragment = new DriversLicenseDetailFragment();
        fragment.setArguments(createArguments(itemId, addMode));
        return fragment;
    }

    @Override
    protected final int getLogoResId() {
        return R.drawable.detail_logo_drivers_license;
    }

    @Override
    protected final int getDeleteMessageResId() {
        return R.string.delete_drivers_license_message;
    }

    @Override
    protected final int getDeleteTitleResId() {
        return R.string.delete_drivers_license_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_drivers_license, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every row field is assigned before super.onViewCreated runs, so none is null during that
        // call.
        this.colorRow = (ColorPickerRow) view.findViewById(R.id.drivers_license_color_row);
        this.noteRow = (TextRow) view.findViewById(R.id.drivers_license_note_row);
        this.expirationDateRow = (DateRow) view.findViewById(R.id.expirationDateRow);
        this.issueDateRow = (DateRow) view.findViewById(R.id.drivers_license_issue_date_row);
        this.numberRow = (TextRow) view.findViewById(R.id.drivers_license_number_row);
        this.dateOfBirthRow = (DateRow) view.findViewById(R.id.dateOfBirthRow);
        this.licenseClassRow = (ListRow) view.findViewById(R.id.licenseClassRow);
        this.lastNameRow = (TextRow) view.findViewById(R.id.lastNameRow);
        this.firstNameRow = (TextRow) view.findViewById(R.id.firstNameRow);
        this.stateRow = (ListRow) view.findViewById(R.id.stateRow);
        this.countryRow = (ListRow) view.findViewById(R.id.countryRow);
        this.titleRow = (TextRow) view.findViewById(R.id.drivers_license_title_row);
        super.onViewCreated(view, savedInstanceState);

        // Cast after super.onViewCreated returns; an item of another type throws
        // ClassCastException, and a null one makes the getters below throw NullPointerException.
        this.item3 = (DriversLicenseItem) this.item;
        // The state row is passed along with the country row, so the base class binds the two as
        // one pair.
        bindCountryRow(this.countryRow, this.stateRow);
        // Text rows get their current values here; each listener holds this fragment and reads
        // item3 only when a change arrives.
        bindRow(this.titleRow, this.item3.getTitle(), new DriversLicenseDetailFragment$TitleChangeListener(this));
        bindRow(this.firstNameRow, this.item3.getFirstName(), new DriversLicenseDetailFragment$FirstNameChangeListener(this));
        bindRow(this.lastNameRow, this.item3.getLastName(), new DriversLicenseDetailFragment$LastNameChangeListener(this));

        bindGenderRow(this.licenseClassRow);
        bindRow(this.dateOfBirthRow, this.item3.getDateOfBirth(), new DriversLicenseDetailFragment$DateOfBirthChangeListener(this));
        bindRow(this.numberRow, this.item3.getNumber(), new DriversLicenseDetailFragment$NumberChangeListener(this));
        bindRow(this.issueDateRow, this.item3.getIssueDate(), new DriversLicenseDetailFragment$IssueDateChangeListener(this));
        bindRow(this.expirationDateRow, this.item3.getExpirationDate(), new DriversLicenseDetailFragment$ExpirationDateChangeListener(this));
        bindRow(this.noteRow, this.item3.getNote(), new DriversLicenseDetailFragment$NoteChangeListener(this));

        bindColorRow(this.colorRow);

        // Runs last, after every row is bound, and only gives the title row focus.
        bindFields();
    }

    @Override
    protected final void onItemSaved() {
        // Pops only while the fragment is attached, added and visible, so a save that completes
        // after this fragment has left the screen pops nothing.
        if (!isDetached() && isAdded() && isVisible()) {
            FragmentUtils.popBackStack(getActivity());
        }
    }

    @Override
    protected final void bindFields() {
        this.titleRow.requestFocus();
    }
}
