/*
 * Text row for phone numbers. Its onEdit only calls TextRow's, so editing works as in a plain text
 * row.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class PhoneRow extends TextRow
{
    public PhoneRow(final Context context)
    {
        super(context);
    }

    public PhoneRow(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @TargetApi(11)
    public PhoneRow(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public final void onEdit() 
    {
    	// Hands straight off to TextRow's edit handling.
    	super.onEdit();
    }
}
