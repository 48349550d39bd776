package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Bar with two image buttons; every constructor inflates the layout into this view.
 */
public class AccountSplitActionbar extends FrameLayout {
    public ImageButton leftButton;
    public ImageButton rightButton;

    public AccountSplitActionbar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the inflated views become children here and the lookups below
        // can find them.
        LayoutInflater.from(this.getContext()).inflate(2130903040, this, true);
        this.leftButton = (ImageButton) this.findViewById(2131361805);
        this.rightButton = (ImageButton) this.findViewById(2131361806);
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
     * Only the right button can be switched back on; the left one is turned off only.
     */
    public final void disableLeftButton() {
        this.leftButton.setEnabled(false);
    }

    public final void setRightButtonEnabled(boolean enabled) {
        this.rightButton.setEnabled(enabled);
    }
}
