/*
 * Text row for a password that starts masked. hide switches the value view to password input and
 * reveal switches it to plain text; the flag records which one is active.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

public class PasswordRow extends TextRow implements RevealableRow
{
    boolean revealed;
    
    public PasswordRow(final Context context)
    {
        super(context);
        revealed = false;

        hide();
    }

    public PasswordRow(final Context context, final AttributeSet attrs) 
    {
        super(context, attrs);
        revealed = false;

        hide();
    }

    @TargetApi(11)
    public PasswordRow(final Context context, final AttributeSet attrs, final int defStyle) 
    {
        super(context, attrs, defStyle);
        revealed = false;

        hide();
    }

    public final void reveal() 
    {
        // TYPE_NULL adds no bits, so this is plain text input without the password variation.
        valueView.setInputType(InputType.TYPE_NULL | InputType.TYPE_CLASS_TEXT);
        revealed = true;
    }

    public final void hide() 
    {
        valueView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // setTextAlignment exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            valueView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        revealed = false;
    }

    public final boolean isRevealed() 
    {
        return revealed;
    }

    public final String getText() 
    {
        // Returns the stored value whatever the reveal state.
        return value;
    }
}
