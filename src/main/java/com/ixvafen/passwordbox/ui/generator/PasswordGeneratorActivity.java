/*
 * Hosts the PasswordGeneratorView with a settings button and a use-password button. onCreate gives
 * the injected SharedPreferencesHelper to the view, the settings button opens
 * PasswordGeneratorPrefActivity on top of this activity, and the use button hands the view's
 * current password back to the caller. Up in the action bar finishes without setting a result.
 */
package com.ixvafen.passwordbox.ui.generator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.SharedPreferencesHelper;

import javax.inject.Inject;

/**
 * Generates a password for the account being edited. "Use this password" returns RESULT_OK with
 * the password shown in the extra "resultGeneratedPassword"; leaving otherwise returns nothing.
 */
public class PasswordGeneratorActivity extends PasswordBoxActivity {

    /**
     * Read in onCreate after super.onCreate and handed to the generator view as its prefs.
     */
    @Inject SharedPreferencesHelper preferencesHelper;

    private PasswordGeneratorView generatorView;

    public static Intent createIntent(Context context) {
        return new Intent(context, PasswordGeneratorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_generator);
        getActionBar().setTitle(R.string.action_generator);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        generatorView = (PasswordGeneratorView) findViewById(R.id.generator_view);
        generatorView.prefs = preferencesHelper;

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity stays in place underneath, so going back from the settings returns
                // to the same generator view.
                startActivity(new Intent(PasswordGeneratorActivity.this, PasswordGeneratorPrefActivity.class));
            }
        });
        findViewById(R.id.use_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                // Read at tap time, so the caller gets the password the view holds at that moment.
                result.putExtra("resultGeneratedPassword", generatorView.password);
                setResult(RESULT_OK, result);
                // finish right after setResult delivers RESULT_OK and the extra to the caller's
                // onActivityResult.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No setResult on this path, so the caller receives RESULT_CANCELED with no data.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
