/*
 * Shows and edits one identity record in the wallet detail screen on top of
 * AbstractDetailFragment. onCreateView inflates the identity layout, then onViewCreated looks up
 * every row, lets the superclass set up, and casts the superclass's item to IdentityItem. Each row
 * is then bound to a getter for its starting value and a listener that writes edits straight back
 * into that same IdentityItem. Edits to street number, street, city or zip code also refresh the
 * address row from identity.getAddress(). When a save completes, onItemSaved leaves the screen,
 * but only while the fragment is still attached and visible.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.IdentityItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.DateRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.EmailRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ListRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.PhoneRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;
import com.ixvafen.passwordbox.ui.wallet.detail.row.TextRow;

import java.util.Date;

public class IDDetailFragment extends AbstractDetailFragment {
    /**
     * Holds the combined address; the listeners of the four address-part rows push
     * identity.getAddress() into it after each change.
     */
    TextRow addressRow;
    private TextRow streetNumberRow;
    private TextRow streetRow;
    private TextRow cityRow;
    private TextRow zipCodeRow;
    private TextRow websiteRow;
    private TextRow firstNameRow;
    private TextRow lastNameRow;
    private ListRow genderRow;
    private DateRow dateOfBirthRow;
    private ListRow countryRow;
    private PhoneRow telephoneRow;
    private PhoneRow cellularRow;
    private EmailRow emailRow;
    private TextRow companyRow;
    private ColorPickerRow colorRow;
    private TextRow titleRow;
    /**
     * The superclass's item seen as an IdentityItem; the cast does not copy, so every listener
     * edits the object the superclass holds.
     */
    IdentityItem identity;
    private ListRow stateRow;

    /**
     * Gives the superclass a blank IdentityItem, built from the host activity.
     */
    @Override protected final SecuredItem createNewItem() {
        return new IdentityItem(getActivity());
    }

    /**
     * Unlike newInstance, this sets no arguments, so the fragment carries no item id or first-time
     * flag.
     */
    public static Fragment closeDetail() {
        return new IDDetailFragment();
    }

    /**
     * Delegates with newFirstTime false, for opening an existing item.
     */
    public static Fragment newInstance(long id) {
        return newInstance(id, false);
    }

    public static Fragment newInstance(long id, boolean newFirstTime) {
        IDDetailFragment fragment = new IDDetailFragment();
        // Arguments are set before the fragment is attached, which the framework requires;
        // createArguments packs the id and flag.
        fragment.setArguments(createArguments(id, newFirstTime));
        return fragment;
    }

    /**
     * This override and the next two only supply resource ids: the identity logo and the delete
     * confirmation title and message.
     */
    @Override protected final int getLogoResId() {
        return R.drawable.detail_logo_id;
    }

    @Override protected final int getDeleteMessageResId() {
        return R.string.delete_identity_message;
    }

    @Override protected final int getDeleteTitleResId() {
        return R.string.delete_identity_title;
    }

    /**
     * Only moves focus to the title row; onViewCreated calls it last, after every row is bound.
     */
    @Override protected final void bindFields() {
        titleRow.requestFocus();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.detail_identity, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        colorRow = (ColorPickerRow) view.findViewById(R.id.r_field_color);
        websiteRow = (TextRow) view.findViewById(R.id.r_field_website);
        companyRow = (TextRow) view.findViewById(R.id.r_field_company);
        emailRow = (EmailRow) view.findViewById(R.id.r_field_email);
        cellularRow = (PhoneRow) view.findViewById(R.id.r_field_cellular);
        telephoneRow = (PhoneRow) view.findViewById(R.id.r_field_telephone);
        stateRow = (ListRow) view.findViewById(R.id.r_field_state);
        countryRow = (ListRow) view.findViewById(R.id.r_field_country);
        zipCodeRow = (TextRow) view.findViewById(R.id.r_field_zip_code);
        cityRow = (TextRow) view.findViewById(R.id.r_field_city);
        streetRow = (TextRow) view.findViewById(R.id.r_field_street);
        streetNumberRow = (TextRow) view.findViewById(R.id.r_field_street_number);
        addressRow = (TextRow) view.findViewById(R.id.r_field_address);
        dateOfBirthRow = (DateRow) view.findViewById(R.id.r_field_date_of_birth);
        genderRow = (ListRow) view.findViewById(R.id.r_field_gender);
        lastNameRow = (TextRow) view.findViewById(R.id.r_field_last_name);
        firstNameRow = (TextRow) view.findViewById(R.id.r_field_first_name);
        titleRow = (TextRow) view.findViewById(R.id.r_field_title);
        // Every row field is assigned before this call, so none is null when the superclass or the
        // later bind calls run.
        super.onViewCreated(view, savedInstanceState);

        // Throws ClassCastException if the superclass's item is not an IdentityItem.
        identity = (IdentityItem) item;

        bindRow(titleRow, identity.getTitle(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        identity.setTitle(value);
                    }
                });

        bindRow(firstNameRow, identity.getFirstName(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        identity.setFirstName(value);
                    }
                });

        bindRow(lastNameRow, identity.getLastName(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        identity.setLastName(value);
                    }
                });

        // The gender choices and their write-back are handled by the superclass helper, not by a
        // listener here.
        bindGenderRow(genderRow);

        bindRow(dateOfBirthRow, identity.getDateOfBirth(),
                new Row$OnValueChangeListener<Date>() {
                    @Override public void onValueChanged(Date value) {
                        identity.setDateOfBirth(value);
                    }
                });

        // The listener below ignores typed input: the address is derived from street number,
        // street, city and zip, so nothing is stored for this row.
        bindRow(addressRow,
                identity.getAddress(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        // nothing to do
                    }
                });

        bindRow(streetNumberRow,
                identity.getStreetNumber(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        // The setter runs first so that getAddress on the next line already
                        // includes the new street number.
                        identity.setStreetNumber(value);
                        addressRow.setValue(identity.getAddress());
                    }
                });

        bindRow(streetRow, identity.getStreet(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        // Same order as for the street number: update the field, then rebuild the
                        // address row from the item.
                        identity.setStreet(value);
                        addressRow.setValue(identity.getAddress());
                    }
                });

        bindRow(cityRow, identity.getCity(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        // Same order as for the street number: update the field, then rebuild the
                        // address row from the item.
                        identity.setCity(value);
                        addressRow.setValue(identity.getAddress());
                    }
                });

        bindRow(zipCodeRow, identity.getZipCode(),
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        // Same order as for the street number: update the field, then rebuild the
                        // address row from the item.
                        identity.setZipCode(value);
                        addressRow.setValue(identity.getAddress());
                    }
                });

        // Country and state are bound together, so the helper receives both rows.
        bindCountryRow(countryRow, stateRow);

        // A null telephone becomes "", so formatNumber always gets a string. The formatted text is
        // only the row's starting value.
        String telephone = identity.getTelephone() != null ? identity.getTelephone() : "";
        telephone = PhoneNumberUtils.formatNumber(telephone);
        bindRow(telephoneRow, telephone, new Row$OnValueChangeListener<String>() {
            @Override public void onValueChanged(String value) {
                // Whatever text the row reports, formatted or not, is stored as is.
                identity.setTelephone(value);
            }
        });

        // Same null-to-empty and formatting steps as for the telephone.
        String cellular = identity.getCellular() != null ? identity.getCellular() : "";
        cellular = PhoneNumberUtils.formatNumber(cellular);
        bindRow(cellularRow, cellular,
                new Row$OnValueChangeListener<String>() {
                    @Override public void onValueChanged(String value) {
                        identity.setCellular(value);
                    }
                });

        bindRow(emailRow, identity.getEmail(), new Row$OnValueChangeListener<String>() {
            @Override public void onValueChanged(String value) {
                identity.setEmail(value);
            }
        });

        bindRow(companyRow, identity.getCompany(), new Row$OnValueChangeListener<String>() {
            @Override public void onValueChanged(String value) {
                identity.setCompany(value);
            }
        });

        bindRow(websiteRow, identity.getWebsite(), new Row$OnValueChangeListener<String>() {
            @Override public void onValueChanged(String value) {
                identity.setWebsite(value);
            }
        });

        // The colour row is bound by a superclass helper.
        bindColorRow(colorRow);

        // Runs after all bindings, so focus lands on the title row once the screen is populated.
        bindFields();
    }

    @Override protected final void onItemSaved() {
        // A save can finish after the user has left the screen. Once the fragment is detached,
        // getActivity() returns null, so this guard avoids passing null or popping a screen that
        // is not shown.
        if (isDetached() || !isAdded() || !isVisible()) return;
        FragmentUtils.popBackStack(getActivity());
    }
}
