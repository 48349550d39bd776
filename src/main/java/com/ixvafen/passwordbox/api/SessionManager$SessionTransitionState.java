package com.ixvafen.passwordbox.api;

/**
 * The enum Session transition state.
 */
public enum SessionManager$SessionTransitionState {
	NONE,
	ONLINE,
	SYNCING,
	OFFLINE
}
