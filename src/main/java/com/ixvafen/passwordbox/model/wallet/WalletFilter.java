package com.ixvafen.passwordbox.model.wallet;

/**
 * Wallet list filters. Positions follow the entries of WalletSpinnerAdapter.
 */
public enum WalletFilter {
	ALL(0),
	CREDIT_CARDS(1),
	PASSPORTS(2),
	IDENTITIES(3),
	DRIVERS_LICENSES(4),
	MEMBERSHIPS(5),
	SSN(6);

	private final int position;

	WalletFilter(int position) {
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}

	/**
	 * An unknown position gives ALL.
	 */
	public static WalletFilter fromPosition(int position) {
		for (WalletFilter filter : values()) {
			if (filter.position == position) {
				return filter;
			}
		}
		return ALL;
	}
}
