package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.TextWatcherAdapter;

/**
 * Text field with a clear icon at its right edge, shown while the field has focus and text; a tap
 * on the icon empties the field. The field listens to its own touches and focus changes: listeners
 * set from outside are kept in touchListener and focusChangeListener and called after the field's
 * own handling.
 */
public class ClearableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {

    /** The right drawable given in the layout, or the default clear icon. */
    private Drawable clearDrawable;
    private View.OnTouchListener touchListener;
    View.OnFocusChangeListener focusChangeListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.ic_clear_text);
        }
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isFocused()) {
                    setClearIconVisible(hasText(s));
                }
            }
        });
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the shown clear icon is consumed; lifting the finger there empties the field.
        if (getCompoundDrawables()[2] == clearDrawable
                && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return touchListener != null && touchListener.onTouch(v, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && hasText(getText()));
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Shows or hides the clear icon, keeping the other three compound drawables.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    protected static boolean hasText(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
