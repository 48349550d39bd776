/*
 * Collects a PIN in one EditText, pinField, and copies each typed character into four
 * one-character digit fields. Typed text reaches the digit fields only through a TextWatcher that
 * calls setPin. That watcher is attached by addWatcher, which reset runs after every tap on the
 * layout. When the text reaches four characters, setPin notifies the OnPincodeListener and sets
 * the keyboard's done action to notify again. Tapping any digit field empties the text and returns
 * focus to pinField.
 */
package com.ixvafen.passwordbox.ui.pincode;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.TextWatcherAdapter;
import com.ixvafen.toolbox.GeneralContextTools;

public class PincodeView extends LinearLayout implements View.OnClickListener {


    /**
     * Receives the text of pinField when setPin sees exactly four characters, and again on a done
     * or null editor action while the text still has four characters.
     */
    public static interface OnPincodeListener {
        /**
         * When the user enters a PIN, this listener will be notified.
         *
         * @param pincode the entered PIN
         */
        void onPincodeEntered(String pincode);
    }

    /**
     * This field holds the PIN itself: getPin reads it, and the four digit fields only copy its
     * characters.
     */
    EditText pinField;


    EditText digitOne;

    EditText digitTwo;

    EditText digitThree;

    EditText digitFour;

    ImageView dotOne;

    ImageView dotTwo;

    ImageView dotThree;

    ImageView dotFour;

    /**
     * The same instance must be passed to both addWatcher and removeWatcher, or removal will not
     * find it.
     */
    private TextWatcher watcher;

    public OnPincodeListener listener;

    public PincodeView(Context context) {
        super(context);
        initViews();
    }

    public PincodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PincodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this view first because every findViewById below searches
        // inside it.
        inflate(getContext(), R.layout.fragment_pincode, this);

        pinField = (EditText) findViewById(R.id.pin_edittext);

        digitOne = (EditText) findViewById(R.id.pin_digit1);

        digitTwo = (EditText) findViewById(R.id.pin_digit2);

        digitThree = (EditText) findViewById(R.id.pin_digit3);

        digitFour = (EditText) findViewById(R.id.pin_digit4);

        // clear PIN values when user taps on any of the digit fields
        View.OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // first restore default empty values
                pinField.setText("");
                digitOne.setText("");
                digitTwo.setText("");
                digitThree.setText("");
                digitFour.setText("");
                pinField.requestFocus();
                GeneralContextTools.showSoftKeyboard(pinField);
            }
        };
        digitOne.setOnClickListener(clickListener);
        digitTwo.setOnClickListener(clickListener);
        digitThree.setOnClickListener(clickListener);
        digitFour.setOnClickListener(clickListener);

        dotOne = (ImageView) findViewById(R.id.dot1);

        dotTwo = (ImageView) findViewById(R.id.dot2);

        dotThree = (ImageView) findViewById(R.id.dot3);

        dotFour = (ImageView) findViewById(R.id.dot4);

        watcher = new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                setPin(s);
            }
        };

        // Makes the whole layout tappable and sends taps to onClick.
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Fills the digit fields according to the text length. For "12", digitOne gets "1", digitTwo
     * gets "2", and the last two are emptied. A length above four matches no case, so the fields
     * keep their old contents and no one is notified.
     */
    final void setPin(CharSequence pin) {
        switch (pin.length()) {
            case 0:
                // clear PIN values
                digitOne.setText("");
                digitTwo.setText("");
                digitThree.setText("");
                digitFour.setText("");
                break;
            case 1:
                // set 1st digit
                digitOne.setText(pin.subSequence(0, 1));
                digitTwo.setText("");
                digitThree.setText("");
                digitFour.setText("");
                break;
            case 2:
                // set 2 digits
                digitOne.setText(pin.subSequence(0, 1));
                digitTwo.setText(pin.subSequence(1, 2));
                digitThree.setText("");
                digitFour.setText("");
                break;
            case 3:
                // set 3 digits
                digitOne.setText(pin.subSequence(0, 1));
                digitTwo.setText(pin.subSequence(1, 2));
                digitThree.setText(pin.subSequence(2, 3));
                digitFour.setText("");
                break;
            case 4:
                // set full PIN
                digitOne.setText(pin.subSequence(0, 1));
                digitTwo.setText(pin.subSequence(1, 2));
                digitThree.setText(pin.subSequence(2, 3));
                digitFour.setText(pin.subSequence(3, 4));
                if (listener != null) {
                    // The listener gets the current text of pinField, not the pin argument.
                    listener.onPincodeEntered(getPin());
                    // Each time four characters are reached, this handler replaces the previous
                    // one, so a done press submits the PIN again. The length check skips the call
                    // once the text has been shortened.
                    pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                            if ((actionId == EditorInfo.IME_ACTION_DONE) || actionId == EditorInfo.IME_NULL) {
                                if (listener != null && getPin().length() == 4) {
                                    listener.onPincodeEntered(getPin());
                                }
                            }
                            // Returning true consumes every editor action, including actions that
                            // are neither done nor null.
                            return true;
                        }
                    });
                }
        }


    }

    /**
     * @return a String representing the PIN that was entered.
     */
    public final String getPin() {
        return pinField.getText().toString();
    }

    /**
     * Clear out the PIN.
     */
    public final void reset() {
        // Removing the watcher first means it is registered only once no matter how often reset
        // runs. It also means clearing the text does not reach setPin, so the digit fields keep
        // their characters until the next edit.
        removeWatcher();
        pinField.setText("");
        addWatcher();
        focusPinField();
    }

    final void focusPinField() {
        pinField.requestFocus();
    }

    final void addWatcher() {
        pinField.addTextChangedListener(watcher);
    }

    final void removeWatcher() {
        pinField.removeTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the soft keyboard for pinField before the field is cleared and
        // refocused.
        imm.showSoftInput(pinField, InputMethodManager.SHOW_FORCED);

        reset();
    }
}
