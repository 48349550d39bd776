/*
 * Shows one passport record as a form of rows and writes each edit straight back into the record.
 * newInstance stores the item id and edit flag as arguments. onViewCreated looks up the rows, runs
 * the superclass and casts the inherited item to PassportItem. It then binds most rows with their
 * current value and a listener that calls the matching setter. The nationality, sex and color rows
 * go through dedicated helpers instead. onItemSaved pops the back stack while the fragment is
 * still shown, and the title row takes focus at the end of binding.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.PassportItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.DateRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ListRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;
import com.ixvafen.passwordbox.ui.wallet.detail.row.TextRow;

import java.util.Date;

public class PassportDetailFragment extends AbstractDetailFragment {
    private TextRow titleRow;
    private ListRow nationalityRow;
    private TextRow firstNameRow;
    private TextRow lastNameRow;
    private ListRow sexRow;
    private DateRow dateOfBirthRow;
    private TextRow numberRow;
    private TextRow deliveryPlaceRow;
    private DateRow issuedDateRow;
    private DateRow expirationDateRow;
    private TextRow noteRow;
    private ColorPickerRow colorRow;
    /**
     * The same object as the inherited item, cast in onViewCreated and written to by every
     * listener; it is null before that method runs.
     */
    PassportItem passportItem;

    /**
     * Returns a fragment with no arguments, unlike the newInstance variants.
     */
    public static Fragment closeDetail() {
        return new PassportDetailFragment();
    }

    public static Fragment newInstance(long itemId) {
        return newInstance(itemId, false);
    }

    /**
     * Arguments come from the inherited createArguments helper, with itemId and editAlways passed
     * through unchanged.
     */
    public static Fragment newInstance(long itemId, boolean editAlways) {
        PassportDetailFragment fragment = new PassportDetailFragment();
        fragment.setArguments(createArguments(itemId, editAlways));
        return fragment;
    }

    @Override
    protected final int getLogoResId() {
        return R.drawable.detail_logo_passport;
    }

    @Override
    protected final SecuredItem createNewItem() {
        return new PassportItem(getActivity());
    }

    @Override
    protected final int getDeleteMessageResId() {
        return R.string.delete_passport_message;
    }

    @Override
    protected final int getDeleteTitleResId() {
        return R.string.delete_passport_title;
    }

    @Override
    protected final void bindFields() {
        // Only sets focus; onViewCreated calls this after all rows are bound.
        titleRow.requestFocus();
    }

    @Override
    protected final void onItemSaved() {
        // The back stack is popped only while the fragment is still attached, added and visible,
        // so a late save does nothing to navigation.
        if (!isDetached() && isAdded() && isVisible()) {
            FragmentUtils.popBackStack(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_passport, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.titleRow = (TextRow) view.findViewById(R.id.passport_title);
        this.nationalityRow = (ListRow) view.findViewById(R.id.passport_nationality);
        this.firstNameRow = (TextRow) view.findViewById(R.id.passport_first_name);
        this.lastNameRow = (TextRow) view.findViewById(R.id.passport_last_name);
        this.sexRow = (ListRow) view.findViewById(R.id.passport_sex);
        this.dateOfBirthRow = (DateRow) view.findViewById(R.id.passport_date_of_birth);
        this.numberRow = (TextRow) view.findViewById(R.id.passport_number);
        this.deliveryPlaceRow = (TextRow) view.findViewById(R.id.passport_delivery_place);
        this.issuedDateRow = (DateRow) view.findViewById(R.id.passport_issued_date);
        this.expirationDateRow = (DateRow) view.findViewById(R.id.passport_expiration_date);
        this.noteRow = (TextRow) view.findViewById(R.id.passport_note);
        this.colorRow = (ColorPickerRow) view.findViewById(R.id.passport_color_picker_row);

        // The inherited item field is read only after this call, so the cast below depends on it
        // coming first.
        super.onViewCreated(view, savedInstanceState);

        this.passportItem = (PassportItem) item;

        // Nationality is bound before the title row and, like sex and color, gets no value or
        // listener from this method.
        bindListRow(nationalityRow);

        // Each listener casts the raw value to its setter's type, so a row that hands back another
        // type throws ClassCastException.
        bindRow(titleRow, passportItem.getTitle(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setTitle((String) value);
            }
        });
        bindRow(firstNameRow, passportItem.getFirstName(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setFirstName((String) value);
            }
        });
        bindRow(lastNameRow, passportItem.getLastName(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setLastName((String) value);
            }
        });

        // The sex row is bound through a separate helper rather than a getter and setter pair.
        bindGenderRow(sexRow);

        // Date rows return java.util.Date values; the issued and expiration rows below follow the
        // same pattern.
        bindRow(dateOfBirthRow, passportItem.getDateOfBirth(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setDateOfBirth((Date) value);
            }
        });
        bindRow(numberRow, passportItem.getNumber(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setNumber((String) value);
            }
        });
        bindRow(deliveryPlaceRow, passportItem.getDeliveryPlace(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setDeliveryPlace((String) value);
            }
        });
        bindRow(issuedDateRow, passportItem.getIssuedDate(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setIssuedDate((Date) value);
            }
        });
        bindRow(expirationDateRow, passportItem.getExpirationDate(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setExpirationDate((Date) value);
            }
        });
        bindRow(noteRow, passportItem.getNote(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object value) {
                passportItem.setNote((String) value);
            }
        });

        bindColorRow(colorRow);

        // Runs last so that focus moves to the title row only once every row is bound.
        bindFields();
    }

}
