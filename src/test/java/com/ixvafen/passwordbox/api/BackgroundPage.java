package com.ixvafen.passwordbox.api;

import com.ixvafen.passwordbox.PBApplication;
import com.ixvafen.passwordbox.SignInActivity$SignInResult;
import com.ixvafen.passwordbox.api.local.UserManagementOffline;
import com.ixvafen.passwordbox.dagger.StandInBackend;
import com.ixvafen.passwordbox.event.CreateAssetEvent;
import com.ixvafen.passwordbox.event.DeleteAssetEvent;
import com.ixvafen.passwordbox.event.UpdateAssetEvent;
import com.ixvafen.passwordbox.otto.event.DataLoadedEvent;
import com.ixvafen.passwordbox.otto.event.FeedbackSentEvent;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.MemberValidationEvent;
import com.ixvafen.passwordbox.otto.event.RewardUpdatedEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.otto.event.UiUpdateEvent;
import com.ixvafen.passwordbox.tools.ThreadUtil;
import com.ixvafen.stubs.webview.ShadowWebViewStandIn;
import com.squareup.otto.Subscribe;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ixvafen.passwordbox.AppGraph.app;
import static com.ixvafen.passwordbox.AppGraph.bus;
import static com.ixvafen.passwordbox.AppGraph.get;
import static com.ixvafen.passwordbox.AppGraph.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the jobs that go through the background page (assets/background.html in the
 * HtmlUnit WebView stand-in) and the stand-in backend: sign-up and sign-in as the app's screens start
 * them, a record of the events the jobs post on the app's bus, and a wait that runs the main looper.
 */
final class BackgroundPage {

    static final String PASSWORD = StandInBackend.PASSWORD;
    private static final long TIMEOUT_MILLIS = 60000;
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    private BackgroundPage() {
    }

    /** A new address for an account made here. */
    static String newEmail(String name) {
        return name.toLowerCase() + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Points the app at the stand-in backend (before the graph builds the page) and records the bus. */
    static Events start() throws Exception {
        StandInBackend.server();
        Events events = new Events();
        bus().register(events);
        events.all.clear();
        return events;
    }

    /**
     * Starts the app again, as after it was stopped: its WebViews close and the application builds a
     * new object graph; preferences and files stay.
     */
    static Events restart() throws Exception {
        ShadowWebViewStandIn.closeAll();
        ((PBApplication) app()).onCreate();
        return start();
    }

    /** Signs up as SignUpConfirmationFragment does (SessionManager$SignUp on the main thread). */
    static String signUp(String name, String email) {
        ThreadUtil.post(new SessionManager$SignUp(get(SessionManager.class), name, email, PASSWORD,
                new HashMap<String, Object>(), System.currentTimeMillis()));
        return email;
    }

    /** Signs in as the sign-in screen does: the offline login first, which hands on to the page. */
    static void signIn(String email, String password) {
        new UserManagementOffline.OfflineLoginAsyncTask(get(UserManagementOffline.class),
                UserManagementOffline.LoginType.LOGIN, email, password).execute();
    }

    /** Waits until the session is active and online with the member, its assets and its documents loaded. */
    static SessionManager awaitOnline(final Events events) throws Exception {
        final SessionManager session = get(SessionManager.class);
        await("the session online with its content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.sessionState == SessionState.ACTIVE
                        && session.transitionState == SessionManager$SessionTransitionState.ONLINE
                        && session.freemium.member != null
                        && events.loaded(DataLoadedEvent.Type.ASSET) && events.loaded(DataLoadedEvent.Type.SECURED_ITEM);
            }
        });
        return session;
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                SessionManager s = get(SessionManager.class);
                throw new AssertionError("not done within " + TIMEOUT_MILLIS + " ms: " + what + " (session " + s.sessionState
                        + ", " + s.transitionState + ", page " + s.bridgeState + ")");
            }
            Thread.sleep(10);
            // the main looper's clock goes on as time passes (the app posts delayed work too)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits for the first event of the type posted from now on. */
    static <T> T next(final Events events, final Class<T> type) throws Exception {
        final int seen = events.of(type).size();
        await(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.of(type).size() > seen;
            }
        });
        return events.of(type).get(seen);
    }

    /** The events of the jobs, in the order they are posted. */
    static final class Events {
        final List<Object> all = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(LoginResultEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(SignInActivity$SignInResult event) {
            all.add(event);
        }

        @Subscribe
        public void on(SessionState event) {
            all.add(event);
        }

        @Subscribe
        public void on(DataLoadedEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(CreateAssetEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(UpdateAssetEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(DeleteAssetEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(UiUpdateEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(FeedbackSentEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(RewardUpdatedEvent event) {
            all.add(event);
        }

        @Subscribe
        public void on(MemberValidationEvent event) {
            all.add(event);
        }

        <T> List<T> of(Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Object event : all) {
                if (type.isInstance(event)) {
                    found.add(type.cast(event));
                }
            }
            return found;
        }

        boolean loaded(DataLoadedEvent.Type type) {
            for (DataLoadedEvent event : of(DataLoadedEvent.class)) {
                if (event.type == type && event.state == DataLoadedEvent.State.SUCCEEDED) {
                    return true;
                }
            }
            return false;
        }
    }
}
