/*
 * Custom action bar for wallet screens. Each constructor inflates the wallet_split_actionbar
 * layout into this frame and keeps its home, edit/cancel and save buttons.
 */
package com.ixvafen.passwordbox.ui.wallet.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixvafen.passwordbox.R;

public class WalletSplitActionbar extends FrameLayout
{
    ImageButton leftButton;
    /**
     * Public, unlike the other two buttons, so code outside this package can reach it.
     */
    public ImageButton centerButton;
    ImageButton rightButton;

    public WalletSplitActionbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public WalletSplitActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WalletSplitActionbar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated views become children of this frame and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.wallet_split_actionbar, this, true);
        leftButton = (ImageButton) findViewById(R.id.button_home);
        centerButton = (ImageButton) findViewById(R.id.button_edit_cancel);
        rightButton = (ImageButton) findViewById(R.id.button_save);
    }
}
