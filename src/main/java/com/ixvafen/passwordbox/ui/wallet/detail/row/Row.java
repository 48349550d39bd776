/*
 * Base view for one labelled line on a wallet detail screen: it inflates a layout with a title, a
 * value view, a divider and a container, and shows format(value) as the value text. setValue
 * stores the value, keeps the first one as the baseline that reset restores, and passes each value
 * to valueChangeListener. Subclasses supply format and can add views with appendContent and read
 * extra XML attributes in readAttributes. Whether the row shows depends on the mode: editVisible
 * applies while editable and viewVisible otherwise, and setEditable applies the rule again.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

public abstract class Row<T> extends LinearLayout {
    protected TextView titleView;
    TextView valueView;
    private View divider;
    protected LinearLayout container;

    T value;
    /**
     * Starts false; the click listeners read it and ignore clicks while it is false.
     */
    boolean editable;
    private boolean viewVisible;
    private boolean editVisible;

    // this is used to track changes
    private T initialValue;
    /**
     * setValue sets it to true once a listener is attached, and reset clears it; nothing in this
     * class reads it.
     */
    public boolean changed;

    public Row$OnValueChangeListener<T> valueChangeListener;

    /**
     * Builds both the shown text and getText's result; it must accept whatever setValue received,
     * including null.
     */
    protected abstract String format(T value);

    /**
     * Runs only when attrs is non-null, and the array is recycled right after it returns, so a
     * subclass must read its values here and not keep the array.
     */
    protected void readAttributes(AttributeSet attrs, TypedArray a) {
    }


    public Row(Context context) {
        super(context);
        init(null, 0);
    }

    public Row(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Row(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        setBackgroundResource(R.drawable.bg_view_row);
        // Attaching the layout to this row lets the findViewById calls below find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_wallet_detail_row, this, true);
        setOrientation(LinearLayout.VERTICAL);
        titleView = (TextView) findViewById(R.id.title_textview);
        valueView = (TextView) findViewById(R.id.value_textview);
        divider = findViewById(R.id.divider);
        container = (LinearLayout) findViewById(R.id.container);

        if (attrs != null) {
            // Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.WalletDetailRowView, defStyle, 0);

            // Attributes are read by their position in the WalletDetailRowView array; a missing
            // title or value becomes an empty string.
            String title = a.getString(0);
            titleView.setText(title != null ? title : "");
            String value = a.getString(1);
            valueView.setText(value != null ? value : "");
            boolean showDivider = a.getBoolean(2, true);
            if (!showDivider) {
                divider.setVisibility(GONE);
            }
            String hint = a.getString(5);
            if (hint != null) {
                valueView.setHint(hint);
            }

            // Both flags default to true when attributes are given. A row built without attrs
            // leaves both false, so it starts GONE in either mode.
            viewVisible = a.getBoolean(6, true);
            editVisible = a.getBoolean(7, true);

            readAttributes(attrs, a);

            a.recycle();
        }

        setOnClickListener(new Row$EditClickListener(this));

        // editable is still false at this point, so viewVisible decides the first visibility.
        updateVisibility();
    }


    public void setValue(T value) {
        // The first value becomes the baseline, as does any value set while the baseline is still
        // null. For example, setValue(a) followed by setValue(b) keeps a as the baseline for
        // reset.
        if (initialValue == null) {
            initialValue = value;
        }

        this.value = value;
        updateDisplay();
        // The load from the item, before bindRow sets the listener, is not counted as a change.
        if (valueChangeListener != null) {
            changed = true;
        }

        // Once a listener is attached it hears every later value, even one equal to the current
        // value.
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(value);
        }
    }

    public final void reset() {
        // There is nothing to restore unless both values exist. The check compares references, so
        // an equal but distinct object still goes through the restore.
        if (initialValue == null || value == null || initialValue == value) {
            return;
        }
        value = initialValue;
        updateDisplay();
        changed = false;

        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(value);
        }
    }

    protected final void updateDisplay() {
        valueView.setText(format(value));
    }

    public void onEdit() {
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        updateVisibility();
    }

    private void updateVisibility() {
        if (editable) {
            setVisibility(editVisible ? VISIBLE : GONE);
        } else {
            setVisibility(viewVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Returns the same formatted text the row displays; WalletPopup copies this text to the
     * clipboard.
     */
    public String getText() {
        return format(value);
    }

    /**
     * WalletPopup hides its copy entry when a subclass returns false here.
     */
    public boolean canCopy() {
        return true;
    }

    /**
     * Subclass views go into the inflated container, not directly into the row.
     */
    protected final void appendContent(View view) {
        container.addView(view);
    }

}
