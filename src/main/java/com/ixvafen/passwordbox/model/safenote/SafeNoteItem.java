/*
 * Holds a safe note's title, content and a color taken from the light palette, and supplies the
 * text and icon used by search. The color is resolved lazily. On first read, getHexColor fills
 * hexColor either by mapping the legacy one-character color to a palette entry or by falling back
 * to the default. setHexColor stores only palette values.
 */
package com.ixvafen.passwordbox.model.safenote;

import android.content.Context;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.model.SecuredItem;
import com.ixvafen.passwordbox.model.wallet.ColorAccessor;

public class SafeNoteItem extends SecuredItem implements ColorAccessor {
    /**
     * Read only by extractHexColorFromColor when hexColor is still unresolved.
     */
    @Deprecated // Remain for data migration.
    private String color;
    private String title = "";
    private String content = "";
    /**
     * Null means not yet resolved; getHexColor replaces it with a palette value on its first call.
     */
    private String hexColor = null;

    protected String[] searchableContent(Context context) {
        // Search matches on title and content only.
        return new String[]{this.title, this.content};
    }

    public int getSearchIcon(Context context) {
        return R.drawable.ic_safenote_orange;
    }

    public String getSearchTitle() {
        return this.title;
    }

    public String getSearchSubtitle(Context context) {
        return context.getString(R.string.safe_note_item_search_subtitle);
    }

    public String getDefaultHex() {
        // Index 0 of LIGHT_COLORS, which is COLOR_ORANGE.
        return availableColors()[0];
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] availableColors() {
        return LIGHT_COLORS;
    }

    public String getHexColor() {
        if (this.hexColor == null) {
            extractHexColorFromColor();
        }
        return this.hexColor;
    }

    public void setHexColor(String hexColor) {
        // The match ignores case, so an upper-case palette value is accepted and kept in the case
        // it was given; null or any value outside the palette stores the default instead.
        boolean validHexColor = false;
        if (hexColor != null) {
            for (String color : availableColors()) {
                if (hexColor.equalsIgnoreCase(color)) {
                    validHexColor = true;
                    break;
                }
            }
        }
        if (validHexColor) {
            this.hexColor = hexColor;
        } else {
            this.hexColor = getDefaultHex();
        }
    }

    private void extractHexColorFromColor() {
        // backward compatibility (data migration)
        if (this.hexColor == null && this.color != null && this.color.length() == 1) {
            // Digits '1' to '6' map to indices 0 to 5; for example, '3' gives 51 - 49 = 2 and so
            // LIGHT_COLORS[2].
            int oldColorIndex = this.color.charAt(0) - 49; // 49 = ASCII code of 1
            // Any other single character, such as '0' or '7', falls outside the range and takes
            // the default.
            if (oldColorIndex < 0 || oldColorIndex > 5) {
                this.hexColor = getDefaultHex(); // default value
            } else {
                // was on a range from 0 to 5 ; available color index is the same range.
                this.hexColor = availableColors()[oldColorIndex];
            }
        } else {
            // Reached when there is no legacy color or when it is longer than one character.
            this.hexColor = getDefaultHex(); // default value
        }
    }
}
