/*
 * Signs a member in, restores a session from stored credentials, and signs out, keeping the
 * current AccountState held by stateDelegate in step. login derives an authentication token from
 * the normalised email and master password inside a background task and sends it to the service.
 * It then derives key material from the parameters in the returned member record and installs a
 * fresh AccountState on the main thread. tryAutoLogin reuses the stored email and token to refresh
 * the session and CSRF tokens on the existing state. logout calls the service and then clears the
 * state.
 */
package com.ixvafen.api.v0.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.crypto.SimpleCryptoUtils;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.models.local.AuthenticationData;
import com.ixvafen.api.v0.models.local.KeyMaterial;
import com.ixvafen.api.v0.models.remote.Member;
import com.ixvafen.api.v0.utils.json.JsonUtils;


import org.spongycastle.crypto.CryptoException;

import retrofit.client.Response;
import retrofit.converter.ConversionException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class AuthenticationManagerModule extends AbstractManagerModule {

    public AuthenticationManagerModule(final PBManager pbManager) {
        super(pbManager);
    }

    /**
     * Nothing runs until subscription; the observable emits true once the new state is installed,
     * or an error from the network call, response parsing or key derivation.
     */
    public Observable<Boolean> login(final String emailAddress, final String plaintextMasterPassword) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The token derivation and, later, the key derivation run inside this runnable
                // rather than directly in the subscribe call.
                executeBackgroundTasks(new Runnable() {
                    @Override
                    public void run() {
                        // Only the derived token is sent to the server. The plaintext master
                        // password is used again below, locally, to derive key material.
                        // The email address is normalised as at sign-up, since the token is derived from it.
                        final String normalizedEmailAddress = emailAddress.trim().toLowerCase();
                        final AuthenticationData data = new AuthenticationData(normalizedEmailAddress,
                                SimpleCryptoUtils.deriveAuthenticationToken(normalizedEmailAddress, plaintextMasterPassword));
                        service.login(data.getEmailAddress(), data.getAuthenticationToken(), "mobile-android-java-core")
                                .subscribe(new Action1<Response>() {
                                    @Override
                                    public void call(final Response response) {
                                        try {
                                            // The member body is parsed before any token is
                                            // stored, so a ConversionException leaves data without
                                            // session or CSRF tokens and goes to onError.
                                            final Member objectFromResponse = getObjectFromResponse(response, Member.class);
                                            data.setSessionToken(getSessionTokenFromResponse(response));
                                            data.setCsrfToken(objectFromResponse.getCsrf());

                                            // Parse the DR JSON blob for the key derivation parameters
                                            JsonObject objects;
                                            // A missing dr blob becomes an empty object, so each
                                            // lookup below falls back to its default.
                                            if (objectFromResponse.getDr() != null) {
                                                JsonElement dr = JsonUtils.createJsonParser().parse(objectFromResponse.getDr());
                                                objects = dr.getAsJsonObject();
                                            } else {
                                                objects = new JsonObject();
                                            }

                                            // client iterations
                                            final int pbkdfRounds = objects.get("client_iterations") != null ? objects.get("client_iterations").getAsInt() : 0;

                                            // The key client_iterations feeds pbkdfRounds and
                                            // defaults to 0, and the key iterations feeds
                                            // clientRounds and defaults to 1; a missing algo falls
                                            // back to the latest KEK derivation scheme name.
                                            final int clientRounds = objects.get("iterations") != null ? objects.get("iterations").getAsInt() : 1;

                                            // the algorithm
                                            String algo = objects.get("algo") != null ? objects.get("algo").getAsString() : MemberManagerModule.LATEST_KEK_DERIVATION_SCHEME.getSchemeName();
                                            // The key material is derived locally from the
                                            // plaintext password, salt, KKek, both round counts,
                                            // algorithm and key pair; a CryptoException here
                                            // reaches onError and no state is installed.
                                            final KeyMaterial material = KeyMaterial.deriveKeyMaterialForExistingAccount(
                                                    plaintextMasterPassword, objectFromResponse.getSalt(),
                                                    objectFromResponse.getKKek(), pbkdfRounds, clientRounds, algo,
                                                    objectFromResponse.getPublicKey(), objectFromResponse.getPrivateKey(), null
                                            );

                                            // The state is built and set on the main thread before
                                            // onNext, so a subscriber reacting to true already
                                            // sees the new account state.
                                            executeOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AccountState currentAccountState = new AccountState(data, material);
                                                    currentAccountState.setMember(objectFromResponse);

                                                    stateDelegate.setCurrentAccountState(currentAccountState);
                                                    subscriber.onNext(true);
                                                    subscriber.onCompleted();
                                                }
                                            });
                                        } catch (ConversionException e) {
                                            subscriber.onError(e);
                                        } catch (CryptoException e) {
                                            subscriber.onError(e);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Network failures from the login call are passed straight
                                        // through to the caller.
                                        subscriber.onError(throwable);
                                    }
                                });
                    }
                });
            }
        }).observeOn(mainThreadScheduler());
    }

    /**
     * The check runs when tryAutoLogin is called, not on subscription; without valid
     * authentication data it emits false and makes no network call.
     */
    public Observable<Boolean> tryAutoLogin() {
        if (stateDelegate.hasValidAuthenticationData()) {
            final AccountState currentAccountState = stateDelegate.getCurrentAccountState();
            final AuthenticationData authenticationData = currentAccountState.getAuthenticationData();

            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(final Subscriber<? super Boolean> subscriber) {
                    // Only the stored derived token is sent, with no password and no key
                    // derivation, so the key material already in the state is kept.
                    service.login(authenticationData.getEmailAddress(), authenticationData.getAuthenticationToken(), "mobile-android-java-core")
                            .subscribe(new Action1<Response>() {
                                @Override
                                public void call(final Response response) {
                                    try {
                                        final Member objectFromResponse = getObjectFromResponse(response, Member.class);
                                        // The session and CSRF tokens and the member are written
                                        // into the objects captured when tryAutoLogin was called,
                                        // on the main thread, before true is emitted.
                                        executeOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                authenticationData.setSessionToken(getSessionTokenFromResponse(response));
                                                authenticationData.setCsrfToken(objectFromResponse.getCsrf());

                                                currentAccountState.setMember(objectFromResponse);
                                                subscriber.onNext(true);
                                                subscriber.onCompleted();
                                            }
                                        });
                                    } catch (ConversionException e) {
                                        subscriber.onError(e);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    subscriber.onError(throwable);
                                }
                            });
                }
            }).observeOn(mainThreadScheduler());
        } else {
            return Observable.just(false);
        }
    }

    /**
     * all() emits true only if every response has status 200, so a single 401 response gives
     * false; doOnNext resets the account state whatever that value is, but an error from the call
     * skips the reset.
     */
    public Observable<Boolean> logout() {
        if (stateDelegate.hasValidAuthenticationData()) {
            return service.logout(stateDelegate.getCurrentAccountState().getAuthenticationData()
                    .getSessionTokenAsCookie())
            .all(new Func1<Response, Boolean>() {
                @Override
                public Boolean call(Response response) {
                    return response.getStatus() == 200;
                }
            }).doOnNext(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    stateDelegate.resetAccountState();
                }
            }).observeOn(mainThreadScheduler());
        } else {
            // Without valid authentication data no service call is made and the state is not
            // reset, yet true is still reported.
            return Observable.just(true);
        }
    }
}
