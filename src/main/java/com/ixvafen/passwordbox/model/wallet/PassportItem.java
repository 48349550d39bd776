/*
 * Holds one passport of the wallet as plain fields, with the title and color kept by WalletItem.
 * The gender is stored as WalletItemGender's int code and turned back into the enum on each read,
 * and the country field also serves CountryAccessor. Search matches the title, number, both names
 * and the note.
 */
package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;

import com.ixvafen.passwordbox.R;

import java.util.Date;

/**
 * Wallet passport; the country is the nationality. Its colors come from the dark palette.
 */
public class PassportItem extends WalletItem implements CountryAccessor, GenderAccessor {

    private String firstName;
    private String lastName;
    private Date dateOfBirth;
    /**
     * The code, not the enum; 0 is MALE, so an object built by the private constructor leaves it 0
     * and also reads as MALE.
     */
    private int gender;
    private String number;
    private String deliveryPlace;
    private Date issuedDate;
    private Date expirationDate;
    private String country;
    private String note;

    private PassportItem() {
    }

    public PassportItem(Context context) {
        super(context);
        // New passports default to MALE; the form can change it through setGender.
        this.gender = WalletItemGender.MALE.intValue();
    }

    @Override
    public int getSearchIcon(Context context) {
        return R.drawable.ic_passport_brown;
    }

    @Override
    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.wallet_item_passport_search_subtitle);
    }

    @Override
    protected String[] searchableContent(Context context) {
        // Dates, delivery place and country are not searchable.
        return new String[] { getTitle(), this.number, this.firstName, this.lastName, this.note };
    }

    /**
     * The base constructor calls getDefaultHex, which already dispatches here, so a new passport
     * starts with the first dark color rather than a light one.
     */
    @Override
    public String[] availableColors() {
        return DARK_COLORS;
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
        // An unknown stored code gives MALE rather than failing.
        return WalletItemGender.valueOf(this.gender);
    }

    @Override
    public void setGender(WalletItemGender gender) {
        // A null gender throws NullPointerException here.
        this.gender = gender.intValue();
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDeliveryPlace() {
        return this.deliveryPlace;
    }

    public void setDeliveryPlace(String deliveryPlace) {
        this.deliveryPlace = deliveryPlace;
    }

    public Date getIssuedDate() {
        return this.issuedDate;
    }

    public void setIssuedDate(Date issuedDate) {
        this.issuedDate = issuedDate;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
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
