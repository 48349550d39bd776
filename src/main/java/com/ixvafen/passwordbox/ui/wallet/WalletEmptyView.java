/*
 * Shows an empty-state panel. Every constructor inflates a fixed layout into this LinearLayout and
 * makes it clickable, and two setters fill its headline and subtitle from string resources
 * rendered as HTML.
 */
package com.ixvafen.passwordbox.ui.wallet;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;

public class WalletEmptyView extends LinearLayout {
    private static final String TAG = WalletEmptyView.class.getSimpleName();

    /**
     * inflate with a non-null root returns that root, so this field holds this view itself rather
     * than the inflated child.
     */
    private View contentView; // interesting content view

    public WalletEmptyView(Context context) {
        super(context);
        init();
    }

    public WalletEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WalletEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // inflate the content
        contentView = inflate(getContext(), R.layout.view_wallet_empty, this);
        // make the view clickable
        setClickable(true);
    }

    public final void setHeadlineText(int textId) {
        TextView headline = ((TextView) contentView.findViewById(R.id.view_walletEmpty__headline));
        setTextFromResource(headline, textId);
    }

    public final void setSubtitleText(int textId) {
        TextView subtitle = ((TextView) contentView.findViewById(R.id.view_walletEmpty__subtitle));
        setTextFromResource(subtitle, textId);
    }

    private void setTextFromResource(TextView textView, int resId) {
        // A missing text view only logs a warning and leaves the text unset instead of throwing.
        if (textView != null) {
            // Html.fromHtml collapses raw newlines into spaces, so they are turned into line
            // breaks first. For example, "A\nB" becomes "A<br/>B" and shows on two lines.
            textView.setText(Html.fromHtml(getContext().getString(resId).replace("\n", "<br/>")));
        } else {
            String tag = TAG;
            PBLog.warn();
        }
    }
}
