/*
 * Shows and edits one credit card item by wiring eight detail rows to it. After the layout is
 * inflated, onViewCreated looks up the rows and lets the base class prepare item. It then fills
 * the card type options and binds each row to its current value, plus a listener that writes
 * changes back through item2. A finished save pops the back stack only while the fragment is still
 * on screen.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.CreditCardItem;
import com.ixvafen.passwordbox.tools.FragmentUtils;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ColorPickerRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.CreditCardRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.DateRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.DateRowMMYYYY;
import com.ixvafen.passwordbox.ui.wallet.detail.row.ListRow;
import com.ixvafen.passwordbox.ui.wallet.detail.row.TextRow;

import java.util.LinkedHashMap;

public class CreditCardDetailFragment extends AbstractDetailFragment {
    private TextRow titleRow;
    private ListRow categoryRow;
    private TextRow cardholderRow;
    private CreditCardRow numberRow;
    private DateRowMMYYYY expiryDateRow;
    private DateRow issueDateRow;
    private TextRow noteRow;
    private ColorPickerRow colorRow;
    /**
     * Typed view of the base class's item, set in onViewCreated; every change listener writes
     * through it, so it is null until then.
     */
    CreditCardItem item2;

    @Override
    protected final SecuredItem createNewItem() {
        // New items are credit cards, which is what the cast in onViewCreated expects.
        return new CreditCardItem(getActivity());
    }

    /**
     * Returns a bare instance with no arguments, unlike newInstance, which passes the item id and
     * add mode through createArguments.
     */
    public static Fragment closeDetail() {
        return new CreditCardDetailFragment();
    }

    public static Fragment newInstance(long itemId) {
        return newInstance(itemId, false);
    }

    public static Fragment newInstance(long itemId, boolean addMode) {
        CreditCardDetailFragment fragment = new CreditCardDetailFragment();
        fragment.setArguments(createArguments(itemId, addMode));
        return fragment;
    }

    @Override
    protected final int getLogoResId() {
        return R.drawable.detail_logo_credit_card;
    }

    @Override
    protected final int getDeleteMessageResId() {
        return R.string.delete_credit_card_message;
    }

    @Override
    protected final int getDeleteTitleResId() {
        return R.string.delete_credit_card_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_credit_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every row field is assigned before super.onViewCreated runs, so no row field is null
        // during that call.
        this.colorRow = (ColorPickerRow) view.findViewById(R.id.credit_card_color_row);
        this.noteRow = (TextRow) view.findViewById(R.id.credit_card_note_row);
        this.issueDateRow = (DateRow) view.findViewById(R.id.credit_card_issue_date_row);
        this.expiryDateRow = (DateRowMMYYYY) view.findViewById(R.id.expiryDateRow);
        this.numberRow = (CreditCardRow) view.findViewById(R.id.credit_card_number_row);
        this.cardholderRow = (TextRow) view.findViewById(R.id.cardholderRow);
        this.categoryRow = (ListRow) view.findViewById(R.id.categoryRow);
        this.titleRow = (TextRow) view.findViewById(R.id.credit_card_title_row);

        super.onViewCreated(view, savedInstanceState);

        // Cast after super.onViewCreated returns; if item is not a CreditCardItem this throws
        // ClassCastException, and a null item makes the getter calls below throw
        // NullPointerException.
        this.item2 = (CreditCardItem) this.item;
        ListRow categoryListRow = this.categoryRow;
        // Insertion order is kept: keys are the strValue strings that CardTypeChangeListener turns
        // back into a type, and values are the localized names. Only these four types are offered.
        LinkedHashMap<String, String> categories = new LinkedHashMap<String, String>();
        categories.put(CreditCardItem.CreditCardType.VISA.strValue(), getString(CreditCardItem.CreditCardType.VISA.getStringResourcesId()));
        categories.put(CreditCardItem.CreditCardType.MASTERCARD.strValue(), getString(CreditCardItem.CreditCardType.MASTERCARD.getStringResourcesId()));
        categories.put(CreditCardItem.CreditCardType.AMERICAN_EXPRESS.strValue(), getString(CreditCardItem.CreditCardType.AMERICAN_EXPRESS.getStringResourcesId()));
        categories.put(CreditCardItem.CreditCardType.OTHER.strValue(), getString(CreditCardItem.CreditCardType.OTHER.getStringResourcesId()));
        // Set before the category row is bound below, so the options already exist when the row
        // receives the item's current key.
        categoryListRow.setOptions(categories);

        bindRow(titleRow, this.item2.getTitle(), new CreditCardDetailFragment$TitleChangeListener(this));
        // Reads through item rather than item2, but after the cast above both refer to the same
        // object.
        bindRow(categoryRow, ((CreditCardItem)this.item).getCreditCardType().strValue(), new CreditCardDetailFragment$CardTypeChangeListener(this));
        bindRow(this.cardholderRow, this.item2.getCardholder(), new CreditCardDetailFragment$CardholderChangeListener(this));
        bindRow(this.numberRow, this.item2.getNumber(), new CreditCardDetailFragment$NumberChangeListener(this));
        bindRow(this.expiryDateRow, this.item2.getExpiryDate(), new CreditCardDetailFragment$ExpiryDateChangeListener(this));
        bindRow(this.issueDateRow, this.item2.getIssueDate(), new CreditCardDetailFragment$IssueDateChangeListener(this));
        bindRow(this.noteRow, this.item2.getNote(), new CreditCardDetailFragment$NoteChangeListener(this));

        bindColorRow(this.colorRow);

        // Runs last, once every row is bound, and only moves focus to the title row.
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
