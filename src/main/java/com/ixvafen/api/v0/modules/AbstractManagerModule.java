/*
 * Base class for modules that run create, read, update and delete calls against the web service
 * and keep the per-account cache in step. Each operation reads the current account state and
 * checks login at call time, then returns an Observable that calls the delegate's remote method
 * when subscribed. On success it moves to the main-thread executor, changes the cache and only
 * then emits and completes. Errors go straight to the subscriber and leave the cache alone.
 * Helpers also pull a session token out of Set-Cookie headers and turn a response body into an
 * object with Gson.
 */
package com.ixvafen.api.v0.modules;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.PBWebService;
import com.ixvafen.api.v0.exceptions.AccountLoginRequiredException;
import com.ixvafen.api.v0.models.local.AccountState;
import com.ixvafen.api.v0.modules.crud.CreateDataDelegate;
import com.ixvafen.api.v0.modules.crud.DeleteDataDelegate;
import com.ixvafen.api.v0.modules.crud.GetDataDelegate;
import com.ixvafen.api.v0.modules.crud.UpdateDataDelegate;
import com.ixvafen.api.v0.utils.json.JsonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class AbstractManagerModule {

    /**
     * Pass this or the next constant as getData's ignoreCache argument: true always fetches, false
     * serves a non-null cached value.
     */
    public static final boolean FORCE_UPDATE_IGNORING_CACHED_DATA = true;
    public static final boolean USE_CACHED_DATA_WHEN_AVAILABLE = false;
    protected static final int MAX_CONCURRENT_OPS = 2;
    /**
     * The lazy group stops at the first semicolon, so "_pwdbox_session=abc123; Path=/" gives
     * "abc123"; the ^ anchor means the cookie must start the header value, and a value without a
     * trailing semicolon does not match.
     */
    private static final Pattern SESSION_TOKEN_EXTRACTION_PATTERN = Pattern.compile("^_pwdbox_session=(.+?);");
    private static final String SESSION_TOKEN_HEADER_NAME = "Set-Cookie";
    public static final String CLIENT_TARGET = "mobile-android-java-core";
    protected final PBManager parentManager;
    protected final PBWebService service;
    protected final ManagerDelegate stateDelegate;

    /**
     * Service and delegate are read once here and kept in final fields for every later call.
     */
    public AbstractManagerModule(final PBManager manager) {
        parentManager = manager;
        service = parentManager.getService();
        stateDelegate = parentManager.getDelegate();
    }

    protected void executeOnMainThread(final Runnable runnable) {
        parentManager.getMainThreadExecutor().execute(runnable);
    }

    protected void executeBackgroundTasks(final Runnable runnable) {
        parentManager.getBackgroundTasksExecutor().execute(runnable);
    }

    /**
     * Wraps the same executor as an Rx Scheduler for use with observeOn or subscribeOn.
     */
    protected Scheduler mainThreadScheduler() {
        return Schedulers.from(parentManager.getMainThreadExecutor());
    }

    protected <T> Observable<T> createData(final CreateDataDelegate<T> delegate) {

        // The account state is captured when the method is called, not when the Observable is
        // subscribed, so a later account switch does not change its target.
        final AccountState currentAccountState = stateDelegate.getCurrentAccountState();
        // The login check throws synchronously from this method, not through onError, so callers
        // must catch AccountLoginRequiredException themselves.
        if (!stateDelegate.hasValidAuthenticationData()) {
            throw new AccountLoginRequiredException();
        }

        // Nothing runs until subscription, and each new subscription repeats the remote create.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                delegate.createRemoteData(service, currentAccountState.getAuthenticationData(),
                        delegate.getNewData()).subscribe(new Action1<T>() {
                    @Override
                    public void call(final T data) {
                        // Appending to the cache before onNext means a subscriber reading the
                        // cache in its callback already sees the new item.
                        executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                delegate.appendToCachedData(currentAccountState, data);
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable e) {
                        // Failures reach the subscriber on whatever thread the remote call reports
                        // from, with no move to the main executor.
                        subscriber.onError(e);
                    }
                });
            }
        });
    }

    protected <RT, CT> Observable<CT> getData(final GetDataDelegate<RT, CT> delegate, final boolean ignoreCache) {

        final AccountState currentAccountState = stateDelegate.getCurrentAccountState();
        if (!stateDelegate.hasValidAuthenticationData()) {
            throw new AccountLoginRequiredException();
        }

        // A fetch happens when the cache is null or ignoreCache is true; for example, with false
        // and a filled cache, Observable.just emits the cached value with no network call.
        if (delegate.getCachedData(currentAccountState) != null && !ignoreCache) {
            return Observable.just(delegate.getCachedData(currentAccountState));
        } else {
            return Observable.create(new Observable.OnSubscribe<CT>() {
                @Override
                public void call(final Subscriber<? super CT> subscriber) {
                    delegate.fetchRemoteData(service, currentAccountState,
                            currentAccountState.getAuthenticationData()).subscribe(new Action1<RT>() {
                        @Override
                        public void call(final RT data) {
                            executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The delegate turns the remote RT into the cached CT form,
                                    // and that form, not the raw response, is emitted.
                                    CT replaceResult = delegate.replaceCachedDataWith(currentAccountState, data);
                                    subscriber.onNext(replaceResult);
                                    subscriber.onCompleted();
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable e) {
                            subscriber.onError(e);
                        }
                    });
                }
            });
        }
    }

    protected <T> Observable<T> updateData(final UpdateDataDelegate<T> delegate) {
        final AccountState currentAccountState = stateDelegate.getCurrentAccountState();
        if (!stateDelegate.hasValidAuthenticationData()) {
            throw new AccountLoginRequiredException();
        }

        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                // getDataToBeUpdated is read at subscription time, so changes made to it before
                // subscribing are sent.
                delegate.updateRemoteData(service, currentAccountState.getAuthenticationData(),
                        delegate.getDataToBeUpdated()).subscribe(new Action1<T>() {
                    @Override
                    public void call(final T updateData) {
                        executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The value returned by the server, not the one sent, is what goes
                                // into the cache and to the subscriber.
                                delegate.updateCachedData(currentAccountState, updateData);
                                subscriber.onNext(updateData);
                                subscriber.onCompleted();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable e) {
                        subscriber.onError(e);
                    }
                });
            }
        });
    }

    protected <T> Observable<Void> deleteData(final DeleteDataDelegate<T> delegate) {
        final AccountState currentAccountState = stateDelegate.getCurrentAccountState();
        if (!stateDelegate.hasValidAuthenticationData()) {
            throw new AccountLoginRequiredException();
        }

        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // The Response body is ignored; only success or failure of the call matters.
                delegate.deleteRemoteData(service, currentAccountState.getAuthenticationData(),
                        delegate.getDataToBeDeleted()).subscribe(new Action1<Response>() {
                    @Override
                    public void call(final Response response) {
                        executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // getDataToBeDeleted is called a second time to pick the cache
                                // entry, so the delegate must return the same item both times.
                                delegate.removeFromCachedData(currentAccountState, delegate.getDataToBeDeleted());
                                // Void has no instances, so the single success signal is a null
                                // item.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable e) {
                        subscriber.onError(e);
                    }
                });
            }
        });
    }


    /**
     * Parses the Set-Cookie headers of the response for a session token value.
     *
     * @param response the response from the server containing the session cookie
     * @return a session token, or null if none was found
     */
    protected String getSessionTokenFromResponse(final Response response) {
        Matcher m;
        String val;
        // The first matching header wins; names are compared without regard to case, and headers
        // with a null name or value are skipped.
        for (final Header header : response.getHeaders()) {
            if (header.getName() != null && header.getName().equalsIgnoreCase(SESSION_TOKEN_HEADER_NAME)) {
                if (header.getValue() != null) {
                    m = SESSION_TOKEN_EXTRACTION_PATTERN.matcher(header.getValue());
                    if (m.find()) {
                        val = m.group(1);
                        return val;
                    }
                }
            }
        }
        return null;
    }

    protected <T> T getObjectFromResponse(final Response response, Class<T> responseType) throws ConversionException {
        // A new GsonConverter is built on each call from JsonUtils' mapper, and a
        // ConversionException from a bad body goes to the caller.
        return (T) new GsonConverter(JsonUtils.createJsonMapper()).fromBody(response.getBody(), responseType);
    }

    /**
     * Ends an inner chain whose errors are already passed on by doOnError, so they are not thrown
     * again as unhandled.
     */
    protected static Subscriber<Object> ignoringSubscriber() {
        // A new instance is made per call, since an Rx Subscriber cannot be reused after it has
        // been unsubscribed.
        return new Subscriber<Object>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(Object o) {}
        };
    }
}
