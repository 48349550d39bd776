/*
 * Shows and edits a social security number item on a detail screen. onCreateView inflates the
 * layout, and onViewCreated finds the title, number, name, note and color rows, lets the base
 * fragment run, then binds each text row to the item with a listener that writes edits back
 * through the matching setter. The item is read from the base class only after
 * super.onViewCreated, and the title row takes focus last. After a save, the back stack is popped
 * only while the fragment is still on screen.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.SocialSecurityNumberItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row;
import com.ixvafen.passwordbox.ui.wallet.detail.row.Row$OnValueChangeListener;
import com.ixvafen.passwordbox.ui.wallet.detail.row.TextRow;

public class SocialSecurityDetailFragment extends AbstractDetailFragment {
    private TextRow titleRow;
    private TextRow noteRow;
    private TextRow lastNameRow;
    private TextRow firstNameRow;
    private TextRow numberRow;
    private ColorPickerRow colorRow;

    /**
     * Typed copy of the base class's item, cast from super.item in onViewCreated; it stays null
     * until then.
     */
    SocialSecurityNumberItem item;

    public SocialSecurityDetailFragment() { }

    @Override
    protected final SecuredItem createNewItem() {
        // Overrides the base factory so that a new entry is a SocialSecurityNumberItem bound to
        // the host activity.
        return new SocialSecurityNumberItem(getActivity());
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Fragment closeDetail() {
        return new SocialSecurityDetailFragment();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Fragment newInstance(final long itemId) {
        // Opens an existing item, because isNewItem defaults to false.
        return newInstance(itemId, false);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Fragment newInstance(final long itemId, boolean isNewItem) {
        SocialSecurityDetailFragment instance = new SocialSecurityDetailFragment();
        instance.setArguments(createArguments(itemId, isNewItem));
        return instance;
    }

    @Override
    protected final int getLogoResId() {
        return R.drawable.detail_logo_id;
    }

    @Override
    protected final int getDeleteMessageResId() {
        return R.string.delete_social_security_message;
    }

    @Override
    protected final int getDeleteTitleResId() {
        return R.string.delete_social_security_title;
    }

    @Override
    protected final void bindFields() {
        // Only moves focus; the row values are bound in onViewCreated.
        titleRow.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_socialsecurity, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View root = view;
        // If the layout lacks one of these ids, findViewById returns null and the bind calls below
        // throw.
        colorRow = (ColorPickerRow) root.findViewById(R.id.color_row);
        noteRow = (TextRow) root.findViewById(R.id.note_row);
        lastNameRow = (TextRow) root.findViewById(R.id.lastname_row);
        firstNameRow = (TextRow) root.findViewById(R.id.firstname_row);
        numberRow = (TextRow) root.findViewById(R.id.number_row);
        titleRow = (TextRow) root.findViewById(R.id.title_row);
        super.onViewCreated(root, savedInstanceState);
        // Throws ClassCastException if the base class holds an item of another type.
        item = (SocialSecurityNumberItem) super.item;
        // Each bindRow call gets the item's current value and a listener that casts the edited
        // value to String and stores it with the matching setter.
        bindRow(titleRow, item.getTitle(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object newValue) {
                item.setTitle((String)newValue);
            }
        });
        bindRow(numberRow, item.getNumber(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object newValue) {
                item.setNumber((String)newValue);
            }
        });
        bindRow(firstNameRow, item.getFirstName(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object newValue) {
                item.setFirstName((String)newValue);
            }
        });
        bindRow(lastNameRow, item.getLastName(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object newValue) {
                item.setLastName((String)newValue);
            }
        });
        bindRow(noteRow, item.getNote(), new Row$OnValueChangeListener() {
            @Override
            public void onValueChanged(Object newValue) {
                item.setNote((String)newValue);
            }
        });
        bindColorRow(colorRow);
        // Runs last, so the title row takes focus once every row is bound.
        bindFields();
    }

    @Override
    protected final void onItemSaved() {
        // Once the fragment is no longer added, getActivity returns null, so the pop is skipped
        // unless the fragment is attached, added and visible.
        if(!isDetached() && isAdded() && isVisible())
            FragmentUtils.popBackStack(getActivity());
    }
}
