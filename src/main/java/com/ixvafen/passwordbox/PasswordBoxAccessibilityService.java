package com.ixvafen.passwordbox;

import android.accessibilityservice.AccessibilityService;

import com.ixvafen.autofiller.AutoFillerStateMachine;
import com.ixvafen.autofiller.BrowserMachine;

import javax.inject.Inject;

/**
 * Base of the 1-Tap accessibility service: holds the two state machines events are routed to, the
 * browser one and the third-party app one, injected from the application's object graph when the
 * service is created.
 */
public abstract class PasswordBoxAccessibilityService extends AccessibilityService {

    @Inject protected BrowserMachine browserMachine;
    @Inject protected AutoFillerStateMachine stateMachine;

    @Override
    public void onCreate() {
        super.onCreate();
        ((PasswordBoxApplicationSupport) getApplication()).getObjectGraph().inject(this);
    }
}
