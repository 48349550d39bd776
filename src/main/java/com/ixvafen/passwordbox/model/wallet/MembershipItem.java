/*
 * Holds one membership card of the wallet as plain fields, with the title and color kept by
 * WalletItem. Search matches the title, member id, both names and the note, so the password,
 * dates, contacts and address are never searched. getAddress joins the four address fields through
 * WalletItem.formatAddress. Setters store values as given, with no checks.
 */
package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;

import com.ixvafen.passwordbox.R;

import java.util.Date;

/**
 * Wallet membership card: member id and password, dates, the member's name, address and contacts.
 */
public class MembershipItem extends WalletItem {

    private String memberId;
    /**
     * Kept out of searchableContent, so typing a password into search never finds this card.
     */
    private String password;
    private String firstName;
    private String lastName;
    /**
     * Either date may be null; getFormattedDate then returns null instead of text.
     */
    private Date memberSince;
    private Date expiryDate;
    private String phoneNumber;
    /**
     * The four address fields are only read together through getAddress, which skips any that are
     * null or blank.
     */
    private String streetNumber;
    private String street;
    private String city;
    private String zipCode;
    private String email;
    private String website;
    private String note;

    /**
     * Goes through the base's no-argument constructor, so title and color stay null; getHexColor
     * still falls back to the default color.
     */
    private MembershipItem() {
    }

    /**
     * A new card gets an empty title and the first light color; every other field stays null.
     */
    public MembershipItem(Context context) {
        super(context);
    }

    @Override
    public int getSearchIcon(Context context) {
        return R.drawable.ic_membership_red;
    }

    @Override
    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.wallet_item_membership_search_subtitle);
    }

    /**
     * Fields that were never set go into the array as null.
     */
    @Override
    protected String[] searchableContent(Context context) {
        return new String[] { getTitle(), this.memberId, this.firstName, this.lastName, this.note };
    }

    /**
     * Street number, street, city and zip code on one line; "" when all are empty.
     */
    public String getAddress() {
        // For example streetNumber "12", street "Main St", city null and zipCode "H2X" give the
        // parts "12 Main St" and "H2X", so the result is "12 Main St, H2X"; with only a city and
        // zip code the comma is left out.
        return formatAddress(this.streetNumber, this.street, this.city, this.zipCode);
    }

    public String getMemberId() {
        return this.memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public Date getMemberSince() {
        return this.memberSince;
    }

    public void setMemberSince(Date memberSince) {
        this.memberSince = memberSince;
    }

    public Date getExpiryDate() {
        return this.expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStreetNumber() {
        return this.streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return this.website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
