/*
 * Shows PasswordGeneratorPrefFragment as the activity's whole content, with an Up button that
 * closes it.
 */
package com.ixvafen.passwordbox.ui.generator;

import android.os.Bundle;
import android.view.MenuItem;

import com.ixvafen.passwordbox.PasswordBoxActivity;
import com.ixvafen.passwordbox.R;

/**
 * Settings of the password generator: shows PasswordGeneratorPrefFragment.
 */
public class PasswordGeneratorPrefActivity extends PasswordBoxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.password_generator_settings_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the existing fragment, so replacing only on
        // first creation avoids adding a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PasswordGeneratorPrefFragment.newInstance(this))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes, returning to the activity that opened the settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
