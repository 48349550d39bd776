/*
 * Custom frame view that inflates its own layout and exposes that layout's image button for click
 * handling. All three constructors inflate the layout into this view, so the button is found
 * before any caller can set a listener.
 */
package com.ixvafen.passwordbox.ui.startpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixvafen.passwordbox.R;

public class CustomBookmarkSplitActionBar extends FrameLayout {
    private ImageButton button;

    public CustomBookmarkSplitActionBar(Context context) {
        super(context);
        initView();
    }

    public CustomBookmarkSplitActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomBookmarkSplitActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_bookmark_split_action_bar, this, true);
        button = (ImageButton) findViewById(R.id.splitactionbar_button);
    }

    /**
     * Attaches the listener to the inner button found during construction.
     */
    public final void setButtonClickListener(View.OnClickListener listener) {
        this.button.setOnClickListener(listener);
    }
}
