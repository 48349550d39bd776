/*
 * Holds one social security number of the wallet with its holder's names, plus the title and
 * light-palette color kept by WalletItem; search matches the title, number, names and note.
 */
package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;

import com.ixvafen.passwordbox.R;

/**
 * Wallet social security number with its holder's name.
 */
public class SocialSecurityNumberItem extends WalletItem {

    private String number;
    private String firstName;
    private String lastName;
    private String note;

    private SocialSecurityNumberItem() {
    }

    /**
     * A new item gets an empty title and the first light color; the number and names stay null.
     */
    public SocialSecurityNumberItem(Context context) {
        super(context);
    }

    @Override
    public int getSearchIcon(Context context) {
        return R.drawable.ic_ssn_gray;
    }

    @Override
    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.wallet_item_ssn_search_subtitle);
    }

    @Override
    protected String[] searchableContent(Context context) {
        return new String[] { getTitle(), this.number, this.firstName, this.lastName, this.note };
    }

    /**
     * First and last name separated by a space, leaving out an empty one; "" when both are empty.
     */
    public String getFullName() {
        // Both parts are trimmed before joining, so firstName " Ana " and lastName null give
        // "Ana", while "Ana" with "Li" gives "Ana Li".
        return join(this.firstName, this.lastName);
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
