/*
 * Lists kinds of extra information, with NO_INFO meaning none.
 */
package com.ixvafen.passwordbox.api;

public enum SessionManager$AdditionalInfo {
	ACCOUNT_PROFILE,
	SYNC_DIALOG,
	AUTO_LOCK,
	AUTO_FILLER_WIZARD,
	PROMOTE_REWARDS,
	NO_INFO
}
