/*
 * Defines the color palettes as six-digit hex strings without a leading '#', together with the
 * methods an item implements to expose its palette, its default color and its current color.
 */
package com.ixvafen.passwordbox.model.wallet;

public interface ColorAccessor {
	
	String COLOR_DARK_RED = "570c01";
	String COLOR_RED = "ee2003";
	String COLOR_MATTE_RED = "e41124";
	String COLOR_MATTE_DARK_RED = "e74916";
	
	String COLOR_DARK_ORANGE = "67280e";
	String COLOR_ORANGE = "e3622b";

	String COLOR_DARK_YELLOW = "514c0e";
	String COLOR_YELLOW = "d4c624";
	String COLOR_MATTE_LIGHT_BROWN = "d5a913";
	
	String COLOR_DARK_GREEN = "2e5616";
	String COLOR_GREEN = "71cd38";
	String COLOR_MATTE_GREEN = "60b22b";
	
	String COLOR_DARK_BLUE = "030f1a";
	String COLOR_BLUE = "125ea4";
	String COLOR_MATTE_DARK_BLUE = "204993";
	
	String COLOR_DARK_GRAY = "25272a";
	String COLOR_GRAY = "6e727a";
	String COLOR_MATTE_DARK_GREY = "5a6066";
	
	String[] MATTE_COLORS = {
			COLOR_MATTE_DARK_RED,
			COLOR_MATTE_RED,
			COLOR_MATTE_LIGHT_BROWN,
			COLOR_MATTE_GREEN,
			COLOR_MATTE_DARK_BLUE,
			COLOR_MATTE_DARK_GREY
	};
	
	/**
	 * LIGHT_COLORS and DARK_COLORS list their hues in the same order by name, so one index picks
	 * matching entries in both; SafeNoteItem and CreditCardItem draw from LIGHT_COLORS.
	 */
	String[] LIGHT_COLORS = {
			COLOR_ORANGE,
			COLOR_RED,
			COLOR_YELLOW,
			COLOR_GREEN,
			COLOR_BLUE,
			COLOR_GRAY
	};
	
	String[] DARK_COLORS = {
			COLOR_DARK_ORANGE,
			COLOR_DARK_RED,
			COLOR_DARK_YELLOW,
			COLOR_DARK_GREEN,
			COLOR_DARK_BLUE,
			COLOR_DARK_GRAY
	};
	
	/**
	 * SafeNoteItem shows one way to fulfil this contract: setHexColor keeps only palette values,
	 * and getHexColor falls back to getDefaultHex.
	 */
	String getDefaultHex();
	String[] availableColors();
	String getHexColor();
	void setHexColor(String hexColor);
	
}
