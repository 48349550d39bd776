/*
 * Clearable text field that shows a reload icon in the right slot whenever the clear icon would be
 * hidden, and reports taps on that icon to reloadListener. setClearIconVisible swaps in the reload
 * drawable when asked to hide the clear icon. onTouch treats a release near the right edge as a
 * reload unless the field is focused and holds text, in which case the inherited clear handling
 * applies.
 */
package com.ixvafen.passwordbox.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvafen.passwordbox.R;

public class ReloadableClearableEditText extends ClearableEditText {

    private Drawable reloadDrawable;
    private boolean reloadEnabled = true;
    public OnReloadListener reloadListener;

    public ReloadableClearableEditText(Context context) {
        super(context);
        initReloadIcon();
    }

    public ReloadableClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReloadIcon();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ReloadableClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initReloadIcon();
    }

    private void initReloadIcon() {
        reloadDrawable = getResources().getDrawable(R.drawable.ic_reload_favicon);
        // Bounds are needed because setCompoundDrawables draws a drawable at its set bounds and
        // does not fill them in itself.
        reloadDrawable.setBounds(0, 0, reloadDrawable.getIntrinsicWidth(), reloadDrawable.getIntrinsicHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release counts as a reload only when reloading is enabled and the field is not both
        // focused and non-empty.
        if (event.getAction() == MotionEvent.ACTION_UP && reloadEnabled && (!(hasText(getText().toString()) && hasFocus()))) {
            // Tap inside the reload icon area at the right edge
            if (event.getX() > getWidth() - getPaddingRight() - reloadDrawable.getIntrinsicWidth()) {
                if (reloadListener != null)
                    reloadListener.onReload();
                // The tap is consumed even when no listener is set, so it never reaches the
                // inherited clear handling.
                return true;
            }
        }
        return super.onTouch(v, event);
    }

    @Override
    protected final void setClearIconVisible(boolean visible) {
        // Hiding the clear icon shows the reload icon instead; other requests go to the inherited
        // behaviour.
        if (!visible && reloadEnabled) {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], reloadDrawable, getCompoundDrawables()[3]);
        } else {
            super.setClearIconVisible(visible);
        }
    }



    public interface OnReloadListener {
        public void onReload();
    }

}
