package com.ixvafen.passwordbox.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;

/**
 * A text field with a validator: validate() runs the validator on the text and shows the error
 * message under the field while the text is invalid. The hint (android:hint) and a first error
 * message (validationError) can be given in the layout; setError replaces the message, also from
 * within the validator.
 */
public class ValidatableEditText extends LinearLayout {

    public interface Validator {
        boolean validate(String value);
    }

    public EditText editText;
    private final TextView errorView;
    private Validator validator;
    private String error;
    private boolean valid;

    public ValidatableEditText(Context context) {
        this(context, null);
    }

    public ValidatableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        errorView = new TextView(context);
        errorView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        errorView.setVisibility(GONE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidatableEditText);
            editText.setHint(a.getText(R.styleable.ValidatableEditText_android_hint));
            error = a.getString(R.styleable.ValidatableEditText_validationError);
            a.recycle();
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /**
     * The field always takes text: the type's variation and flags are added to the text class.
     */
    public void setInputType(int type) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | type);
    }

    /**
     * The message shown while the text is invalid.
     */
    public void setError(String error) {
        this.error = error;
        errorView.setText(error);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Empties the field and hides the error.
     */
    public void clear() {
        editText.setText("");
        valid = false;
        errorView.setVisibility(GONE);
    }

    /**
     * Runs the validator (no validator accepts any text) and shows or hides the error message.
     */
    public void validate() {
        valid = validator == null || validator.validate(getText());
        errorView.setText(error);
        errorView.setVisibility(valid || TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }

    /**
     * The result of the last validate().
     */
    public boolean isValid() {
        return valid;
    }
}
