package com.ixvafen.passwordbox;

import android.app.Application;
import android.os.Looper;

import com.ixvafen.passwordbox.api.SessionManager;
import com.ixvafen.passwordbox.api.proxy.ServiceManager;
import com.ixvafen.passwordbox.event.AssetCountUpdatedEvent;
import com.ixvafen.passwordbox.otto.event.LoginResultEvent;
import com.ixvafen.passwordbox.otto.event.DataLoadedEvent;
import com.ixvafen.passwordbox.otto.event.LogoutEvent;
import com.ixvafen.passwordbox.otto.event.SessionState;
import com.ixvafen.passwordbox.otto.event.ServiceProgressIndicatorEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the app's jobs: the object graph PBApplication built from the dagger modules
 * for this test, the main looper (Robolectric's is paused), a wait for work that ends on other
 * threads, and a recorder of the events posted on the app's bus.
 */
public final class AppGraph {

    private static final long TIMEOUT_MILLIS = 10000;

    private AppGraph() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ObjectGraph graph() {
        return ((PasswordBoxApplicationSupport) app()).getObjectGraph();
    }

    public static <T> T get(Class<T> type) {
        return graph().get(type);
    }

    /** The app's bus (the graph hands it out through its users, not as an entry point). */
    public static Bus bus() {
        return get(SessionManager.class).bus;
    }

    /** Runs what was posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on background threads posts back to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not done within " + TIMEOUT_MILLIS + " ms");
            }
            Thread.sleep(5);
            idle();
        }
    }

    /** Registers a recorder on the app's bus; what the producers hand it on registration is dropped. */
    public static Recorder record() {
        Recorder recorder = new Recorder();
        bus().register(recorder);
        recorder.events.clear();
        return recorder;
    }

    /** Keeps the events of the jobs under test, in the order they are received. */
    public static final class Recorder {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(LoginResultEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(LogoutEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(SessionState event) {
            events.add(event);
        }

        @Subscribe
        public void on(SignInActivity$SignInResult event) {
            events.add(event);
        }

        @Subscribe
        public void on(ServiceManager.ServiceLevelEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(AssetCountUpdatedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(DataLoadedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(ServiceProgressIndicatorEvent event) {
            events.add(event);
        }

        public <T> List<T> of(Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    found.add(type.cast(event));
                }
            }
            return found;
        }

        public <T> T last(Class<T> type) {
            List<T> found = of(type);
            return found.isEmpty() ? null : found.get(found.size() - 1);
        }
    }
}
