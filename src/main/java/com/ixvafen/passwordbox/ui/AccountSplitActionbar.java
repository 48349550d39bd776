/*
 * Custom FrameLayout that inflates a two-button action bar layout into itself and exposes the left
 * and right ImageButtons as public fields. Every constructor calls initViews, so both fields are
 * set before any caller can reach them.
 */
package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import com.ixvafen.passwordbox.R;

public class AccountSplitActionbar extends FrameLayout {
    public ImageButton leftButton;
    public ImageButton rightButton;

    public AccountSplitActionbar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // attachToRoot true makes this FrameLayout the parent of the inflated views, and
        // findViewById then searches those views.
        LayoutInflater.from(this.getContext()).inflate(R.layout.account_split_actionbar, this, true);
        this.leftButton = (ImageButton) this.findViewById(R.id.account_actionbar_left_button);
        this.rightButton = (ImageButton) this.findViewById(R.id.account_actionbar_right_button);
    }

    public AccountSplitActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AccountSplitActionbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * This only disables the left button; no method here enables it again.
     */
    public final void disableLeftButton() {
        this.leftButton.setEnabled(false);
    }

    public final void setRightButtonEnabled(boolean enabled) {
        this.rightButton.setEnabled(enabled);
    }
}
