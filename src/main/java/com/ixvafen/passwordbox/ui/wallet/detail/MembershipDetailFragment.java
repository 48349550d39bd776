/*
 * Shows one membership record as a form of rows and writes each edit straight back into the
 * record. newInstance stores the item id and edit flag as arguments. onViewCreated looks up every
 * row, runs the superclass, then casts the inherited item to MembershipItem. It then binds each
 * row with its current value and a listener that calls the matching setter. The street number,
 * street, city and zip code listeners also refresh the address row from the item, so that row
 * follows the combined value. onItemSaved pops the back stack while the fragment is still on
 * screen, and the title row takes focus once binding ends.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.MembershipItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.DateRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.EmailRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.PasswordRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.PhoneRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;
import com.ixvafen.passwordbox.ui.wallet.detail.row.TextRow;

import java.util.Date;

public class MembershipDetailFragment extends AbstractDetailFragment {
    private TextRow titleRow;
    private TextRow memberIdRow;
    private PasswordRow passwordRow;
    private TextRow firstNameRow;
    private TextRow lastNameRow;
    private DateRow memberSinceRow;
    private DateRow expiryDateRow;
    private PhoneRow phoneNumberRow;
    /**
     * Its own listener drops every edit, and each of the four address-part listeners overwrites
     * its value with the item's rebuilt address.
     */
    TextRow addressRow;
    private TextRow streetNumberRow;
    private TextRow streetRow;
    private TextRow cityRow;
    private TextRow zipCodeRow;
    private EmailRow emailRow;
    private TextRow websiteRow;
    private TextRow noteRow;
    private ColorPickerRow colorRow;

    /**
     * The same object as the inherited item, cast once in onViewCreated; every listener below
     * writes into it, so it is null until that method has run.
     */
    MembershipItem membershipItem;

    /**
     * Returns a fragment with no arguments set, unlike newInstance, which always attaches the item
     * id and edit flag through createArguments.
     */
    public static Fragment closeDetail() {
        return new MembershipDetailFragment();
    }

    /**
     * Opens the given item with editAlways set to false.
     */
    public static Fragment newInstance(long itemId) {
        return newInstance(itemId, false);
    }

    /**
     * The arguments come from the inherited createArguments helper; itemId and editAlways are
     * passed through unchanged.
     */
    public static Fragment newInstance(long itemId, boolean editAlways) {
        MembershipDetailFragment fragment = new MembershipDetailFragment();
        fragment.setArguments(createArguments(itemId, editAlways));
        return fragment;
    }

    @Override
    protected final int getLogoResId() {
        return R.drawable.detail_logo_membership;
    }

    @Override
    protected final SecuredItem createNewItem() {
        return new MembershipItem(getActivity());
    }

    @Override
    protected final int getDeleteMessageResId() {
        return R.string.delete_membership_message;
    }

    @Override
    protected final int getDeleteTitleResId() {
        return R.string.delete_membership_title;
    }

    @Override
    protected final void onItemSaved() {
        if (!isDetached() && isAdded() && isVisible()) {
            FragmentUtils.popBackStack(getActivity());
        }
    }

    @Override
    protected final void bindFields() {
        titleRow.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.detail_membership, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.titleRow = (TextRow) view.findViewById(R.id.membership_title);
        this.memberIdRow = (TextRow) view.findViewById(R.id.membership_member_id);
        this.passwordRow = (PasswordRow) view.findViewById(R.id.membership_password);
        this.firstNameRow = (TextRow) view.findViewById(R.id.membership_first_name);
        this.lastNameRow = (TextRow) view.findViewById(R.id.membership_last_name);
        this.memberSinceRow = (DateRow) view.findViewById(R.id.membership_member_since);
        this.expiryDateRow = (DateRow) view.findViewById(R.id.membership_expiry_date);
        this.phoneNumberRow = (PhoneRow) view.findViewById(R.id.membership_phone_number);
        this.addressRow = (TextRow) view.findViewById(R.id.membership_address);
        this.streetNumberRow = (TextRow) view.findViewById(R.id.membership_street_number);
        this.streetRow = (TextRow) view.findViewById(R.id.membership_street);
        this.cityRow = (TextRow) view.findViewById(R.id.membership_city);
        this.zipCodeRow = (TextRow) view.findViewById(R.id.membership_zip_code);
        this.emailRow = (EmailRow) view.findViewById(R.id.membership_email);
        this.websiteRow = (TextRow) view.findViewById(R.id.membership_website);
        this.noteRow = (TextRow) view.findViewById(R.id.membership_note);
        this.colorRow = (ColorPickerRow) view.findViewById(R.id.membership_color_picker_row);


        // The inherited item field is read only after this call, so the cast below relies on this
        // order.
        super.onViewCreated(view, savedInstanceState);

        this.membershipItem = (MembershipItem) item;

        // Each bindRow gets the value to show and a listener. The listener casts the raw value to
        // the setter's parameter type, so a row that hands back any other type throws
        // ClassCastException.
        bindRow(titleRow, membershipItem.getTitle(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setTitle((String) value);
            }
        });

        bindRow(memberIdRow, membershipItem.getMemberId(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setMemberId((String) value);
            }
        });

        bindRow(passwordRow, membershipItem.getPassword(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setPassword((String) value);
            }
        });

        bindRow(firstNameRow, membershipItem.getFirstName(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setFirstName((String) value);
            }
        });
        bindRow(lastNameRow, membershipItem.getLastName(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setLastName((String) value);
            }
        });
        // Date rows hand back java.util.Date values, which are cast before storing; the expiry
        // date row below follows the same pattern.
        bindRow(memberSinceRow, membershipItem.getMemberSince(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setMemberSince((Date) value);
            }
        });
        bindRow(expiryDateRow, membershipItem.getExpiryDate(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setExpiryDate((Date) value);
            }
        });
        bindRow(phoneNumberRow, membershipItem.getPhoneNumber(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setPhoneNumber((String) value);
            }
        });

        // The address is built from its parts below, so edits here are ignored
        bindRow(addressRow, membershipItem.getAddress(), new Row$OnValueChangeListener() {

            @Override
            public void onValueChanged(Object value) {
            }

        });

        // Each part listener stores its part first and only then reads getAddress, so the address
        // row shows the combined value including this edit. For example, changing the city runs
        // setCity and then addressRow.setValue with the rebuilt address.
        bindRow(streetNumberRow, membershipItem.getStreetNumber(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setStreetNumber((String) value);
                addressRow.setValue(membershipItem.getAddress());
            }
        });
        bindRow(streetRow, membershipItem.getStreet(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setStreet((String) value);
                addressRow.setValue(membershipItem.getAddress());
            }
        });
        bindRow(cityRow, membershipItem.getCity(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setCity((String) value);
                addressRow.setValue(membershipItem.getAddress());
            }
        });
        bindRow(zipCodeRow, membershipItem.getZipCode(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setZipCode((String) value);
                addressRow.setValue(membershipItem.getAddress());
            }
        });

        bindRow(emailRow, membershipItem.getEmail(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setEmail((String) value);
            }
        });
        bindRow(websiteRow, membershipItem.getWebsite(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setWebsite((String) value);
            }
        });

        bindRow(noteRow, membershipItem.getNote(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                membershipItem.setNote((String) value);
            }
        });

        // The color row goes through its own helper and receives no value or listener from this
        // method.
        bindColorRow(colorRow);

        // Called last so that focus moves to the title row only after every row holds its value.
        bindFields();
    }

}
