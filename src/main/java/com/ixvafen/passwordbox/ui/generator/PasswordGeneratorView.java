/*
 * Generates random passwords from the stored preferences, shows them, and rates each one by
 * running the zxcvbn script in a WebView obtained from WebViewApiFactory. A new password is built
 * once the page finishes loading and again on each Generate tap. Each time, an escaped
 * "zxcvbn(...).score" call is sent through JsApiCallTask, and getStrength maps the returned score
 * to a level that sets the progress bar, its drawable and the label. The last password is kept in
 * a field that the copy button puts on the clipboard. Tapping the text toggles its ellipsize mode,
 * and marqueeTask, posted on handler, restores the marquee after three seconds.
 */
package com.ixvafen.passwordbox.ui.generator;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.analytics.AnalyticsToolbox;
import com.ixvafen.passwordbox.analytics.Props;
import com.ixvafen.passwordbox.tools.PBLog;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;
import com.ixvafen.passwordbox.tools.WebViewApiFactory;
import com.ixvafen.toolbox.GeneralContextTools;
import com.ixvafen.utils.ecma.EcmaEscaper;

import java.security.SecureRandom;

public class PasswordGeneratorView extends LinearLayout {
    private ImageButton copyButton;
    private Button generateButton;

    // Services
    SharedPreferencesHelper prefs;
    /**
     * Used only to post and cancel marqueeTask.
     */
    Handler handler;
    /**
     * Stays null in the layout editor because initView skips creating it there.
     */
    WebViewApiFactory.WebViewJsApi jsApi;

    // State
    String password;
    TextView passwordText;
    /**
     * True from the tap that switches to end-ellipsizing until marqueeTask runs or a second tap
     * restores the marquee.
     */
    boolean expanded;
    ProgressBar strengthBar;
    TextView strengthLabel;

    // Customizable options
    String analyticsContext;

    public PasswordGeneratorView(Context context) {
        super(context);
        initView();
    }

    public PasswordGeneratorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PasswordGeneratorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Field initializers run after super(...) returns and before initView, so this and the levels
     * array already exist when initView loads their resources. This level is used whenever the
     * score is missing, non-numeric or out of range.
     */
    public PasswordGeneratorView$PasswordStrength defaultStrength = new PasswordGeneratorView$PasswordStrength(R.string.password_gen_strength_label_fair, 5, R.drawable.pw_meter_d);
    /**
     * Indexed directly by the zxcvbn score: score 0 gives 20 progress, and score 4 gives 100.
     */
    private PasswordGeneratorView$PasswordStrength[] strengthLevels = {
        new PasswordGeneratorView$PasswordStrength(R.string.password_gen_strength_label_very_weak, 20, R.drawable.pw_meter_1),
        new PasswordGeneratorView$PasswordStrength(R.string.password_gen_strength_label_weak, 40, R.drawable.pw_meter_2),
        new PasswordGeneratorView$PasswordStrength(R.string.password_gen_strength_label_good, 60, R.drawable.pw_meter_3),
        new PasswordGeneratorView$PasswordStrength(R.string.password_gen_strength_label_strong, 80, R.drawable.pw_meter_4),
        new PasswordGeneratorView$PasswordStrength(R.string.password_gen_strength_label_excellent, 100, R.drawable.pw_meter_5)
    };

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Inflates the children into this LinearLayout itself, which is why the findViewById calls
        // below find them.
        inflate(getContext(), R.layout.view_password_generator, this);

        expanded = false;
        handler = new Handler();

        // Variable initialization
        passwordText = (TextView) findViewById(R.id.generator_password);
        copyButton = (ImageButton) findViewById(R.id.copy_button);
        strengthBar = (ProgressBar) findViewById(R.id.strength_bar);
        strengthLabel = (TextView) findViewById(R.id.strength_label);
        generateButton = (Button) findViewById(R.id.authorize_button);

        password = "";
        passwordText.setText("");
        analyticsContext = "";
        for (PasswordGeneratorView$PasswordStrength ps : strengthLevels) { ps.loadResources(getResources()); }
        defaultStrength.loadResources(getResources());

        // Style password strength
        strengthBar.setProgress(0);
        // The bar starts at zero progress with the first level's drawable and no label until a
        // score arrives.
        strengthBar.setProgressDrawable(strengthLevels[0].drawable);
        strengthLabel.setText("");

        // The WebView is skipped when rendering in the layout editor, which leaves jsApi null.
        if (!isInEditMode()) {
            // The page loads asynchronously, and the first password is generated only in
            // onPageFinished, so zxcvbn is defined before the first score query.
            jsApi = WebViewApiFactory.newJsApi(getContext(), "file:///android_asset/zxcvbn.html", new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // EcmaEscaper escapes the password before it is placed inside the
                    // single-quoted script literal, so quote and backslash characters from the
                    // symbol set stay inside the string.
                    final String pw = getInitialPassword();

                    (new WebViewApiFactory.JsApiCallTask(jsApi, new WebViewApiFactory.UiJsCallback() {
                        @Override
                        public void onResult(String result) {
                            PasswordGeneratorView$PasswordStrength strength = getStrength(result);
                            strengthBar.setProgress(strength.progress);
                            strengthBar.setProgressDrawable(strength.drawable);
                            strengthLabel.setText(strength.label);
                        }
                    })).execute(String.format("zxcvbn('%s').score", EcmaEscaper.escape(pw)));

                    // The text updates right after the task is queued, so the new password can
                    // show while the meter still displays the previous level until onResult.
                    password = pw;
                    passwordText.setText(pw);
                    passwordText.requestLayout();
                    AnalyticsToolbox.sendSignal(getContext(), "Generated new password",
                            new Props("view_context", analyticsContext));
                }
            });
        }

        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PBLog.trace();
                GeneralContextTools.copyToClipboard(view.getContext(), (CharSequence) password);
                Toast.makeText(view.getContext(), R.string.toast_pwd_copied_to_clipboard_message, Toast.LENGTH_LONG).show();
                AnalyticsToolbox.sendSignal(getContext(), "Copied asset to clipboard",
                        AnalyticsToolbox.buildAssetContext("generator_copy", analyticsContext, null, null));
            }
        });

        generateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as onPageFinished: generate, queue the escaped score query, then
                // show the password and send the analytics signal.
                final String pw = getInitialPassword();

                (new WebViewApiFactory.JsApiCallTask(jsApi, new WebViewApiFactory.UiJsCallback() {
                    @Override
                    public void onResult(String result) {
                        PasswordGeneratorView$PasswordStrength strength = getStrength(result);
                        strengthBar.setProgress(strength.progress);
                        strengthBar.setProgressDrawable(strength.drawable);
                        strengthLabel.setText(strength.label);
                    }
                })).execute(String.format("zxcvbn('%s').score", EcmaEscaper.escape(pw)));

                password = pw;
                passwordText.setText(pw);
                passwordText.requestLayout();
                AnalyticsToolbox.sendSignal(getContext(), "Generated new password",
                        new Props("view_context", analyticsContext));
            }
        });

        passwordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView = (TextView) view;
                // A tap while expanded restores the marquee at once and cancels the pending task;
                // any other tap ellipsizes at the end and schedules the restore 3000 ms later.
                if (expanded) {
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    handler.removeCallbacks(marqueeTask);
                    expanded = false;
                } else {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    handler.postDelayed(marqueeTask, 3000);
                    expanded = true;
                }
            }
        });
    }

    /**
     * Parses the script's result as an index into strengthLevels. For example, "3" yields the
     * strong level at 80, "7" or "-1" yields defaultStrength, and a non-numeric or null string
     * throws NumberFormatException, which is logged before defaultStrength is returned.
     */
    final PasswordGeneratorView$PasswordStrength getStrength(String raw) {
        PBLog.trace();
        int score;
        PasswordGeneratorView$PasswordStrength strength = null;
        try {
            score = Integer.parseInt(raw);
            if (score >= 0 && score < strengthLevels.length) {
                strength = strengthLevels[score];
            }
        } catch (NumberFormatException e) { PBLog.logException(); }
        return (strength != null) ? strength : defaultStrength;
    }

    /**
     * Returns "" while prefs is null. Otherwise the pool is 26 lowercase letters plus 26 capitals,
     * 10 digits and 29 symbols as each flag allows, so with all flags on the pool holds 91
     * characters. Each position is drawn uniformly from the pool with SecureRandom.nextInt.
     */
    private String getInitialPassword() {
        if (prefs != null) {
            // The length defaults to 12; the settings screen stores it as text.
            int pwLength = Integer.parseInt(prefs.securePrefs.getString("pref_pwd_gen_length", "12"));
            boolean pwCapitals = prefs.securePrefs.getBoolean("pref_pwd_gen_capitals", true);
            boolean pwDigits = prefs.securePrefs.getBoolean("pref_pwd_gen_digits", true);
            boolean pwSymbols = prefs.securePrefs.getBoolean("pref_pwd_gen_symbols", true);

            String base_pw_charlist = "abcdefghijklmnopqrstuvwxyz";
            if (pwCapitals) { base_pw_charlist += "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; }
            if (pwDigits) { base_pw_charlist += "0123456789"; }
            if (pwSymbols) { base_pw_charlist += "!@#$%^&*()_-+={}.,;:~/?|'\"\\<>"; }

            // The length comes straight from the stored string, and the settings screen accepts
            // only values from 6 to 26 when saving.
            char[] text = new char[pwLength];
            for (int i = 0; i < pwLength; i++) {
                char[] arr = base_pw_charlist.toCharArray();
                text[i] = arr[new SecureRandom().nextInt(arr.length)];
            }
            return new String(text);
        }
        return "";
    }

    /**
     * Runs on handler 3000 ms after an expanding tap. It logs an IllegalStateException from
     * setEllipsize instead of throwing, and clears expanded in either case so the next tap takes
     * the expanding branch.
     */
    Runnable marqueeTask = new Runnable() {
        @Override
        public void run() {
            try {
                passwordText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } catch (IllegalStateException e) { PBLog.logException(); }
            expanded = false;
        }
    };
}
