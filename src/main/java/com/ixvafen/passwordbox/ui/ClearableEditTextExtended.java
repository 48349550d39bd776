/*
 * Extends the clearable text field with a validity icon. On losing focus, it shows the icon when a
 * drawable and a validator are both set and the text passes validation; otherwise it hides the
 * clear icon. On gaining focus, the clear icon follows whether there is text. In both cases the
 * inherited focus listener is notified last.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ClearableEditTextExtended extends ClearableEditText {
    Drawable validDrawable;
    ValidatableEditText.Validator validator;

    public ClearableEditTextExtended(Context context) {
        super(context);
    }

    public ClearableEditTextExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditTextExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            setClearIconVisible(hasText(getText()));
        }else {
            if(validDrawable != null && validator != null && validator.validate(getText().toString())){
                // Only the right slot, index 2, is replaced; the left, top and bottom drawables
                // are passed back unchanged from getCompoundDrawables.
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], validDrawable, getCompoundDrawables()[3]);
            } else {
                setClearIconVisible(false);
            }
        }
        if(focusChangeListener != null) focusChangeListener.onFocusChange(v, hasFocus);
    }
}
