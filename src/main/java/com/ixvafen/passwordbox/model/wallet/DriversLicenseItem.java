/*
 * Holds a driver's license's fields as plain properties and supplies the hooks WalletItem asks
 * for: search icon, subtitle, searched strings and color choices. Gender is kept as an int and
 * mapped to and from WalletItemGender on each get and set. State and country meet the location
 * accessor interfaces.
 */
package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;

import com.ixvafen.passwordbox.R;

import java.util.Date;

/**
 * Wallet driver's license. Its colors come from the matte palette.
 */
public class DriversLicenseItem extends WalletItem implements CountryAccessor, StateProvinceAccessor, GenderAccessor {

    private String firstName;
    private String lastName;
    private Date dateOfBirth;
    /**
     * Holds WalletItemGender's int value, which getGender turns back into the enum with valueOf.
     */
    private int gender;
    private String number;
    private Date issueDate;
    private Date expirationDate;
    private String state;
    private String country;
    private String note;

    /**
     * Leaves every field at its default, including gender at 0, whereas the public constructor
     * sets MALE's int value.
     */
    private DriversLicenseItem() {
    }

    public DriversLicenseItem(Context context) {
        super(context);
        this.gender = WalletItemGender.MALE.intValue();
    }

    @Override
    public int getSearchIcon(Context context) {
        return R.drawable.ic_drivers_license_green;
    }

    @Override
    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.wallet_item_drivers_license_search_subtitle);
    }

    @Override
    protected String[] searchableContent(Context context) {
        // Entries are null for fields never set. Only the title, number, names and note are
        // searched, not dates, state or country.
        return new String[] { getTitle(), this.number, this.firstName, this.lastName, this.note };
    }

    @Override
    public String[] availableColors() {
        return MATTE_COLORS;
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

    public Date getDateOfBirth() {
        return this.dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    @Override
    public WalletItemGender getGender() {
        return WalletItemGender.valueOf(this.gender);
    }

    @Override
    public void setGender(WalletItemGender gender) {
        // A null gender throws NullPointerException on intValue.
        this.gender = gender.intValue();
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getIssueDate() {
        return this.issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public String getState() {
        return this.state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String getCountry() {
        return this.country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
