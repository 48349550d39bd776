/*
 * Text row for note content that shows a toast when an edit brings the text close to a size limit
 * read from an integer resource. Any text passed to setValue has its web addresses, email
 * addresses and phone numbers turned into links.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;

public class SafeNoteContentRow extends TextRow
{
    private int maxLength = 0;

    public SafeNoteContentRow(Context context) {
        super(context);
        this.initLimit(context);
    }

    public SafeNoteContentRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLimit(context);
    }

    public SafeNoteContentRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initLimit(context);
    }

    /**
     * Runs after the superclass constructor has finished, so maxLength is 0 until this point.
     */
    private void initLimit(Context context) {
        this.maxLength = context.getResources().getInteger(R.integer.safe_note_size_limit);
    }

    @Override
    protected final void onTextChanging(CharSequence s, int count, int after) {
        // The length after the edit is the current length, minus the replaced characters, plus the
        // inserted ones. With a limit of 100, typing 2 characters into 97 gives 99, which reaches
        // 99 and shows the toast. This only warns; nothing here rejects the edit.
        if (s.length() - count + after >= this.maxLength - 1) {
            Toast.makeText(this.getContext(), this.getContext().getString(R.string.safe_note_limit, new Object[]{Integer.valueOf(maxLength)}), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public final void setValue(String value) {
        super.setValue(value);
        // Runs after super.setValue has put the text in valueView, so the links apply to that
        // text.
        Linkify.addLinks(this.valueView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }
}
