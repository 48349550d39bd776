package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Row holding free text. Read-only, the text shows in the value view; in edit mode an EditText
 * takes its place, and every change typed there goes through setValue, so the row's listener and
 * its changed flag follow the typing. Subclasses can mask the shown text through maskValue.
 */
public class TextRow extends Row<String>
{
    EditText input;
    private TextWatcher watcher;
    // Set by readAttributes, which runs inside Row's constructor: these fields must keep no
    // initializer, or it would run afterwards and reset what was read.
    private int inputType;
    private int imeOptions;

    public TextRow(final Context context)
    {
        super(context);
        initInput();
    }

    public TextRow(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initInput();
    }

    @TargetApi(11)
    public TextRow(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initInput();
    }

    /**
     * Indices 3 and 4 of WalletDetailRowView: the editor's input type and IME options.
     */
    @Override
    protected void readAttributes(AttributeSet attrs, TypedArray a)
    {
        inputType = a.getInt(3, 0);
        imeOptions = a.getInt(4, 0);
    }

    private void initInput()
    {
        input = new EditText(getContext());
        input.setInputType(inputType != 0 ? inputType : InputType.TYPE_CLASS_TEXT);
        if (imeOptions != 0)
        {
            input.setImeOptions(imeOptions);
        }
        input.setHint(valueView.getHint());
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setVisibility(GONE);
        input.setOnEditorActionListener(new TextRow$DefaultEditorActionListener(this));
        watcher = new TextRow$InputWatcher(this);
        input.addTextChangedListener(watcher);
        appendContent(input);

        // A tap anywhere on the row puts the cursor in the editor while editable.
        setOnClickListener(new TextRow$ShowKeyboardClickListener(this));
    }

    @Override
    protected String format(final String value)
    {
        return value == null ? "" : maskValue(value);
    }

    /**
     * The text shown for the value; plain here.
     */
    protected String maskValue(final String value)
    {
        return value;
    }

    /**
     * Called before each change typed in the editor: s is the text before the change, whose count
     * characters are replaced by after new ones.
     */
    protected void onTextChanging(final CharSequence s, final int count, final int after)
    {
    }

    /**
     * Takes the editor's text as the row's value.
     */
    static void handleTextChanged(final TextRow row)
    {
        row.setValue(row.input.getText().toString());
    }

    @Override
    public void setValue(final String value)
    {
        super.setValue(value);
        if (editable)
        {
            syncInput();
        }
    }

    @Override
    public void setEditable(final boolean editable)
    {
        super.setEditable(editable);
        if (editable)
        {
            syncInput();
            valueView.setVisibility(GONE);
            input.setVisibility(VISIBLE);
        }
        else
        {
            input.setVisibility(GONE);
            valueView.setVisibility(VISIBLE);
            // The shown text is formatted again, since a masking row formats differently when
            // read-only.
            updateDisplay();
        }
    }

    /**
     * Puts the formatted value in the editor when it differs from what the editor holds. The
     * watcher is off meanwhile, so a value set in code is not taken back as typing.
     */
    private void syncInput()
    {
        final String text = format(value);
        if (!text.equals(input.getText().toString()))
        {
            input.removeTextChangedListener(watcher);
            input.setText(text);
            input.setSelection(text.length());
            input.addTextChangedListener(watcher);
        }
    }
}
