/*
 * Supplies application-level objects to the graph: the application, its context, the default
 * SharedPreferences, a SecurePreferences store, and the credential provider under its interface.
 * Every provider is @Singleton, and all but the credential provider derive their value from the
 * application passed to the constructor.
 */
package com.ixvafen.passwordbox.dagger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvafen.passwordbox.PasswordBoxApplicationSupport;
import com.ixvafen.passwordbox.keyboard.CredentialProviderImpl;
import com.ixvafen.passwordbox.keyboard.CredentialProviderInterface;
import com.securepreferences.SecurePreferences;

import javax.inject.Singleton;

public class PasswordBoxSupportModule {

    /**
     * Set once in the constructor; the context-based providers below all read it.
     */
    private final PasswordBoxApplicationSupport application;

    public PasswordBoxSupportModule(PasswordBoxApplicationSupport application) {
        this.application = application;
    }

    @Singleton
    PasswordBoxApplicationSupport provideApplicationSupport() {
        return application;
    }

    /**
     * Allow the context to be injected
     */
    @Singleton
    Context provideContext() {
        return application.getApplicationContext();
    }

    /**
     * Allow the shared preferences to be injected
     */
    @Singleton
    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
    }

    @Singleton
    SecurePreferences provideSecurePreferences() {
        // Each call constructs a new SecurePreferences, so singleton scope is what keeps it to one
        // store per graph.
        return new SecurePreferences(application.getApplicationContext(), "PasswordBoxedPreferences");
    }

    @Singleton
    CredentialProviderInterface provideCredentialProvider(CredentialProviderImpl credentialProvider) {
        // Only narrows the type: the graph resolves CredentialProviderImpl and it is returned
        // unchanged as the interface.
        return credentialProvider;
    }

}
