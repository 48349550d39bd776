package com.ixvafen.passwordbox.model.wallet;

import com.ixvafen.passwordbox.R;

/**
 * intValue is the stored code, independent of ordinal(); strValue is its decimal form.
 */
public enum WalletItemGender {
	MALE(0, R.string.wallet_item_gender_male),
	FEMALE(1, R.string.wallet_item_gender_female);

	private final int intValue;
	private final int stringResourceId;

	WalletItemGender(int intValue, int stringResourceId) {
		this.intValue = intValue;
		this.stringResourceId = stringResourceId;
	}

	public final int intValue() {
		return this.intValue;
	}

	public final String strValue() {
		return String.valueOf(this.intValue);
	}

	public final int getStringResourceId() {
		return this.stringResourceId;
	}

	/**
	 * An unknown code gives MALE, the code 0 a new item is stored with.
	 */
	public static WalletItemGender valueOf(int intValue) {
		for (WalletItemGender item : values()) {
			if (item.intValue == intValue) {
				return item;
			}
		}
		return MALE;
	}

	/**
	 * Compares with the decimal code, for example "1" gives FEMALE. Null or an unknown string
	 * gives MALE.
	 */
	public static WalletItemGender findByStrValue(String strValue) {
		for (WalletItemGender item : values()) {
			if (item.strValue().equalsIgnoreCase(strValue)) {
				return item;
			}
		}
		return MALE;
	}
}
