package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.ixvafen.passwordbox.model.wallet.CreditCardItem;

public class CreditCardRow extends TextRow implements RevealableRow
{
    private boolean revealed;

    public CreditCardRow(final Context context) 
    {
        super(context);

        // Each new row starts hidden.
        hide();
    }

    public CreditCardRow(final Context context, final AttributeSet attrs) 
    {
        super(context, attrs);

        hide();
    }

    @TargetApi(11)
    public CreditCardRow(final Context context, final AttributeSet attrs, final int defStyle) 
    {
        super(context, attrs, defStyle);

        hide();
    }

    public final void reveal() 
    {
        revealed = true;
        updateDisplay();
    }

    public final void hide() 
    {
        revealed = false;
        updateDisplay();
    }

    public final boolean isRevealed() 
    {
        return revealed;
    }

    @Override
    protected final String maskValue(final String value) 
    {
        // Masking applies only when the row is neither revealed nor editable, so an editor always
        // works on the plain value.
        if (!revealed && !editable)
        {
            return CreditCardItem.obfuscate(value);
        }
        else
        {
        	return value;
        }
    }

    public final String getText() 
    {
        // Returns the stored value, never the masked text.
        return value;
    }
}
