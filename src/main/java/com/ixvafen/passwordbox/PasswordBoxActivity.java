package com.ixvafen.passwordbox;

import android.app.Activity;
import android.os.Bundle;

import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Base activity: injects itself from the application's object graph and is registered on the
 * Otto bus while started, so the @Subscribe methods of subclasses receive events from onStart to
 * onStop.
 */
public class PasswordBoxActivity extends Activity {

    @Inject public Bus bus;

    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application must implement PasswordBoxApplicationSupport; the runtime class has to be
        // listed in a module's injects.
        ((PasswordBoxApplicationSupport) getApplication()).getObjectGraph().inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        bus.register(this);
    }

    @Override
    protected void onStop() {
        bus.unregister(this);
        started = false;
        super.onStop();
    }

    /**
     * True between onStart and onStop: fragment transactions are committed only then.
     */
    public boolean isStarted() {
        return started;
    }
}
