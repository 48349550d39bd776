/*
 * Extends WalletItem with identity fields and the Parcelable plumbing. CREATOR calls the private
 * Parcel constructor, which reads values back in the exact sequence writeToParcel emits them.
 * Gender is stored as WalletItemGender's int and the birth date travels as epoch milliseconds.
 * Title and color go through WalletItem's setters and getters. Search, the color stripe and the
 * display helpers read the same fields, and name and address formatting is handed to the join and
 * formatAddress helpers.
 */
package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvafen.passwordbox.R;

import java.util.Date;

/**
 * Wallet identity: a person's name, birth date, address and contacts. It is parceled whole (all
 * but the id and update date) to hand it to the autofill overlays.
 */
public class IdentityItem extends WalletItem implements CountryAccessor, StateProvinceAccessor, GenderAccessor, Parcelable {

    /**
     * Lets a receiver rebuild the item from a Parcel. newArray only allocates and leaves every
     * slot null.
     */
    public static final Parcelable.Creator<IdentityItem> CREATOR = new Parcelable.Creator<IdentityItem>() {
        public IdentityItem createFromParcel(Parcel source) {
            return new IdentityItem(source);
        }

        public IdentityItem[] newArray(int size) {
            return new IdentityItem[size];
        }
    };
    private String firstName;
    private String lastName;
    /**
     * Holds WalletItemGender's int value and is written to the parcel as that raw int.
     */
    private int gender;
    private Date dateOfBirth;
    private String email;
    private String telephone;
    private String cellular;
    private String streetNumber;
    private String street;
    private String city;
    private String state;
    private String country;
    private String zipCode;
    private String company;
    private String website;

    /**
     * Leaves gender at 0, whereas the context constructor sets MALE's int value.
     */
    private IdentityItem() {
    }

    public IdentityItem(Context context) {
        super(context);
        this.gender = WalletItemGender.MALE.intValue();
    }

    @Override
    public int getSearchIcon(Context context) {
        return R.drawable.ic_identity_blue;
    }

    @Override
    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.wallet_item_identity_search_subtitle);
    }

    @Override
    protected String[] searchableContent(Context context) {
        // Fields never set appear as null entries. Phones, street, zip code, state, country and
        // website are not searched.
        return new String[] { getTitle(), this.firstName, this.lastName, this.email,
                this.company, this.city };
    }

    /**
     * The drawable of the card's left stripe for one of the light colors (with or without '#');
     * any other color gets the gray stripe.
     */
    public int getBackgroundId(String hexColor) {
        // A null color becomes "" and falls through to gray. Stripping '#' lets "#" plus a palette
        // value match, and the comparison ignores case.
        String color = hexColor != null ? hexColor.replace("#", "") : "";
        if (COLOR_ORANGE.equalsIgnoreCase(color)) {
            return R.drawable.wallet_identity_stripe_orange;
        } else if (COLOR_RED.equalsIgnoreCase(color)) {
            return R.drawable.wallet_identity_stripe_red;
        } else if (COLOR_YELLOW.equalsIgnoreCase(color)) {
            return R.drawable.wallet_identity_stripe_yellow;
        } else if (COLOR_GREEN.equalsIgnoreCase(color)) {
            return R.drawable.wallet_identity_stripe_green;
        } else if (COLOR_BLUE.equalsIgnoreCase(color)) {
            return R.drawable.wallet_identity_stripe_blue;
        }
        return R.drawable.wallet_identity_stripe_gray;
    }

    /**
     * First and last name separated by a space, leaving out an empty one; "" when both are empty.
     */
    public String getFullName() {
        return join(this.firstName, this.lastName);
    }

    /**
     * Street number, street, city and zip code on one line, for example
     * "1 Infinite Loop, Cupertino 95014"; "" when all are empty.
     */
    public String getAddress() {
        return formatAddress(this.streetNumber, this.street, this.city, this.zipCode);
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

    @Override
    public WalletItemGender getGender() {
        // valueOf maps the stored int back to the enum; which int stands for which gender is
        // defined in WalletItemGender.
        return WalletItemGender.valueOf(this.gender);
    }

    @Override
    public void setGender(WalletItemGender gender) {
        // A null gender throws NullPointerException on intValue.
        this.gender = gender.intValue();
    }

    public Date getDateOfBirth() {
        return this.dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return this.telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCellular() {
        return this.cellular;
    }

    public void setCellular(String cellular) {
        this.cellular = cellular;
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

    public String getZipCode() {
        return this.zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCompany() {
        return this.company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWebsite() {
        return this.website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A stored date of 0 reads back
     * as null.
     */
    private IdentityItem(Parcel in) {
        // Title and color are restored through WalletItem's setters, in the first two positions,
        // as writeToParcel wrote them.
        this.setTitle(in.readString());
        this.setHexColor(in.readString());
        this.firstName = in.readString();
        this.lastName = in.readString();
        // Read as a raw int without going through WalletItemGender, so whatever int was written is
        // kept.
        this.gender = in.readInt();
        // writeToParcel writes 0 for a null birth date. A birth date whose getTime() is exactly 0
        // therefore also reads back as null.
        long timestamp = in.readLong();
        if (timestamp != 0) {
            this.dateOfBirth = new Date(timestamp);
        }
        this.email = in.readString();
        this.telephone = in.readString();
        this.cellular = in.readString();
        this.streetNumber = in.readString();
        this.street = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.zipCode = in.readString();
        this.company = in.readString();
        this.website = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must match a read at the same position in the Parcel constructor. A new
        // field has to be added to both at the same spot, or every later value shifts.
        dest.writeString(this.getTitle());
        // Written without '#', matching the palette format.
        dest.writeString(this.getHexColor().replace("#", ""));
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        // Written as the stored int, which the reader keeps without converting.
        dest.writeInt(this.gender);
        // A null birth date is written as 0, the value the reader treats as "no date".
        dest.writeLong(this.dateOfBirth != null ? this.dateOfBirth.getTime() : 0);
        dest.writeString(this.email);
        dest.writeString(this.telephone);
        dest.writeString(this.cellular);
        dest.writeString(this.streetNumber);
        dest.writeString(this.street);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.zipCode);
        dest.writeString(this.company);
        dest.writeString(this.website);
    }
}
