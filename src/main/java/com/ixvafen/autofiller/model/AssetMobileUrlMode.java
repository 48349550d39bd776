/*
 * Modes an AssetMobileUrl note can name; NONE is parseModeFromJsonNote's fallback.
 */
package com.ixvafen.autofiller.model;

public enum AssetMobileUrlMode {
	
	NONE,
	
	ONE_TAP,
	
	COPY_PASTE,
	
	UNSUPPORTED
}
