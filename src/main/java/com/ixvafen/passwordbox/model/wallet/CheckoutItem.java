/*
 * Flattens a credit card and an identity into one object of plain fields for a checkout form. The
 * constructor copies from each source when it is present. It turns card type and gender into both
 * an int and a localized string, formats phone numbers, and resolves country and state codes to
 * names through CountryProvider. The remaining methods are accessors, except that getIdWebsite
 * also strips line breaks from the stored website.
 */
package com.ixvafen.passwordbox.model.wallet;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.ixvafen.passwordbox.tools.CountryProvider;

import java.util.Date;

public class CheckoutItem {

	/**
	 * Card fields are set only when a card is passed to the constructor; otherwise they stay null,
	 * and ccTypeInt stays 0, the same value as CreditCardType.VISA.
	 */
	String ccTitle;
	String ccFullName;
	int ccTypeInt;
	String ccTypeString;
	String ccNumber;
	String ccCVV;
	Date ccExpiryDate;
	String ccHexColor;

	/**
	 * Identity fields are set only when an identity is passed; otherwise they stay null, and
	 * idGenderInt stays 0.
	 */
	String idTitle;
	String idFirstName;
	String idLastName;
	int idGenderInt;
	String idGenderString;
	Date idBirthdayDate;
	String idEmail;
	String idCel;
	String idTel;
	String idStreetNumber;
	String idStreet;
	String idCity;
	String idStateCode;
	String idCountryCode;
	String idStateName;
	String idCountryName;
	String idZip;
	String idCompany;
	String idWebsite;
	String idHexColor;

	/**
	 * Either argument may be null, and a null one leaves its group of fields untouched; context is
	 * needed whenever either is present, for the localized strings and the country lookup.
	 */
	public CheckoutItem(Context context, CreditCardItem creditCard, IdentityItem identity) {
		super();
		if (creditCard != null) {
			this.ccTitle = creditCard.getTitle();
			this.ccFullName = creditCard.getCardholder();
			this.ccTypeInt = creditCard.getCreditCardType().intValue();
			// The type label is resolved now, so its text follows the context's locale at the time
			// of construction.
			this.ccTypeString = context.getString(creditCard.getCreditCardType().getStringResourcesId());
			this.ccNumber = creditCard.getNumber();
			// The CVV is always set to an empty string here and is not taken from the card.
			this.ccCVV = "";
			this.ccExpiryDate = creditCard.getExpiryDate();
			this.ccHexColor = creditCard.getHexColor();
		}
		if (identity != null) {
			this.idTitle = identity.getTitle();
			this.idFirstName = identity.getFirstName();
			this.idLastName = identity.getLastName();
			// Gender is stored both as its int value and as a localized label, in the same way as
			// the card type.
			this.idGenderInt = identity.getGender().intValue();
			this.idGenderString = context.getString(identity.getGender().getStringResourceId());
			this.idBirthdayDate = identity.getDateOfBirth();
			this.idEmail = identity.getEmail();
			// Each phone number is formatted only when present; otherwise its field stays null.
			if (identity.getCellular() != null) {
				this.idCel = PhoneNumberUtils.formatNumber(identity.getCellular());
			}
			if (identity.getTelephone() != null) {
				this.idTel = PhoneNumberUtils.formatNumber(identity.getTelephone());
			}
			this.idStreetNumber = identity.getStreetNumber();
			this.idStreet = identity.getStreet();
			this.idCity = identity.getCity();
			// The raw codes are kept alongside the names that are looked up below.
			this.idStateCode = identity.getState();
			this.idCountryCode = identity.getCountry();
			CountryProvider countryProvider = CountryProvider.getInstance(context);
			Country country = countryProvider.findCountry(identity.getCountry());
			// The state lookup takes the found country, which may itself be null.
			State state = countryProvider.findState(country, identity.getState());
			// A code that matches no entry leaves the matching name null, while the code itself is
			// still kept.
			this.idStateName = state != null ? state.getName() : null;
			this.idCountryName = country != null ? country.getName() : null;
			this.idZip = identity.getZipCode();
			this.idCompany = identity.getCompany();
			this.idWebsite = identity.getWebsite();
			this.idHexColor = identity.getHexColor();
		}
	}

	public String getCcTitle() {
		return ccTitle;
	}

	public void setCcTitle(String ccTitle) {
		this.ccTitle = ccTitle;
	}

	public String getCcFullName() {
		return ccFullName;
	}

	public void setCcFullName(String ccFullName) {
		this.ccFullName = ccFullName;
	}

	public int getCcTypeInt() {
		return ccTypeInt;
	}

	public void setCcTypeInt(int ccType) {
		this.ccTypeInt = ccType;
	}

	public String getCcTypeString() {
		return ccTypeString;
	}

	public void setCcTypeString(String ccTypeString) {
		this.ccTypeString = ccTypeString;
	}

	public String getCcNumber() {
		return ccNumber;
	}

	public void setCcNumber(String ccNumber) {
		this.ccNumber = ccNumber;
	}

	public String getCcCVV() {
		return ccCVV;
	}

	public void setCcCVV(String ccCVV) {
		this.ccCVV = ccCVV;
	}

	public Date getCcExpiryDate() {
		return ccExpiryDate;
	}

	public void setCcExpiryDate(Date ccExpiryDate) {
		this.ccExpiryDate = ccExpiryDate;
	}

	public String getIdTitle() {
		return idTitle;
	}

	public void setIdTitle(String idTitle) {
		this.idTitle = idTitle;
	}

	public String getIdFirstName() {
		return idFirstName;
	}

	public void setIdFirstName(String idFirstName) {
		this.idFirstName = idFirstName;
	}

	public String getIdLastName() {
		return idLastName;
	}

	public void setIdLastName(String idLastName) {
		this.idLastName = idLastName;
	}

	public int getIdGenderInt() {
		return idGenderInt;
	}

	public void setIdGenderInt(int idGender) {
		this.idGenderInt = idGender;
	}

	public String getIdGenderString() {
		return idGenderString;
	}

	public void setIdGenderString(String idGenderString) {
		this.idGenderString = idGenderString;
	}

	public Date getIdBirthdayDate() {
		return idBirthdayDate;
	}

	public void setIdBirthdayDate(Date idBirthdayDate) {
		this.idBirthdayDate = idBirthdayDate;
	}

	public String getIdEmail() {
		return idEmail;
	}

	public void setIdEmail(String idEmail) {
		this.idEmail = idEmail;
	}

	public String getIdCel() {
		return idCel;
	}

	public void setIdCel(String idCel) {
		this.idCel = idCel;
	}

	public String getIdTel() {
		return idTel;
	}

	public void setIdTel(String idTel) {
		this.idTel = idTel;
	}

	public String getIdStreetNumber() {
		return idStreetNumber;
	}

	public void setIdStreetNumber(String idStreetNumber) {
		this.idStreetNumber = idStreetNumber;
	}

	public String getIdStreet() {
		return idStreet;
	}

	public void setIdStreet(String idStreet) {
		this.idStreet = idStreet;
	}

	public String getIdCity() {
		return idCity;
	}

	public void setIdCity(String idCity) {
		this.idCity = idCity;
	}

	public String getIdStateCode() {
		return idStateCode;
	}

	public void setIdStateCode(String idStateCode) {
		this.idStateCode = idStateCode;
	}

	public String getIdStateName() {
		return idStateName;
	}

	public void setIdStateName(String idStateName) {
		this.idStateName = idStateName;
	}

	public String getIdCountryCode() {
		return idCountryCode;
	}

	public void setIdCountryCode(String idCountryCode) {
		this.idCountryCode = idCountryCode;
	}

	public String getIdCountryName() {
		return idCountryName;
	}

	public void setIdCountryName(String idCountryName) {
		this.idCountryName = idCountryName;
	}

	public String getIdZip() {
		return idZip;
	}

	public void setIdZip(String idZip) {
		this.idZip = idZip;
	}

	public String getIdCompany() {
		return idCompany;
	}

	public void setIdCompany(String idCompany) {
		this.idCompany = idCompany;
	}

	public String getIdWebsite() {
		// Removes every newline and carriage return and writes the result back into the field, so
		// a value with a line break in the middle comes back with its two parts joined, on this
		// call and on every later one.
		if(idWebsite != null) {
			idWebsite = idWebsite.replace("\n","");
			idWebsite = idWebsite.replace("\r","");
		}
		return idWebsite;
	}

	/**
	 * Stores the value as given; line breaks are removed only on the next getIdWebsite call.
	 */
	public void setIdWebsite(String idWebsite) {
		this.idWebsite = idWebsite;
	}

	public String getCcHexColor() {
		return ccHexColor;
	}

	public void setCcHexColor(String ccHexColor) {
		this.ccHexColor = ccHexColor;
	}

	public String getIdHexColor() {
		return idHexColor;
	}

	public void setIdHexColor(String idHexColor) {
		this.idHexColor = idHexColor;
	}

}
