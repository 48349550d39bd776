package com.ixvafen.passwordbox.dagger;

import android.os.Looper;

import com.ixvafen.api.v0.PBManager;
import com.ixvafen.api.v0.network.ServerSetting;
import com.ixvafen.stubs.server.BackendServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * For tests of the SDK's jobs against the stand-in backend: the server (started on first use),
 * managers wired to it as the app wires them, and a wait for the result of a job, which
 * AndroidPBManager hands to the main looper.
 */
public final class StandInBackend {

    public static final String PASSWORD = "Secret pass1";
    private static final long TIMEOUT_MILLIS = 30000;

    private static BackendServer server;
    private static int accounts;

    private StandInBackend() {
    }

    /** The server (started on first use); the passwordbox.server property points at it. */
    public static synchronized BackendServer server() throws IOException {
        if (server == null) {
            server = BackendServer.start();
        }
        System.setProperty(ServerSetting.PROPERTY, server.url());
        return server;
    }

    /** A manager as RxCoreModule builds it, its host pointed at the stand-in. */
    public static synchronized PBManager newManager() throws IOException {
        server();
        RxCoreModule module = new RxCoreModule();
        return module.providePBManager(module.providePBWebService());
    }

    /** Signs up a new member with PASSWORD; the manager returned is logged in to it. */
    public static PBManager newAccount() throws IOException {
        PBManager manager = newManager();
        int number = ++accounts;
        await(manager.member().createMember("Member " + number, "member" + number + "@example.com", PASSWORD,
                new HashMap<String, Object>()));
        return manager;
    }

    public static PBManager loggedIn(String email) throws IOException {
        PBManager manager = newManager();
        await(manager.authentication().login(email, PASSWORD));
        return manager;
    }

    /** The last item the job emits (null for none) once it completes; fails if it fails. */
    public static <T> T await(Observable<T> job) {
        Outcome<T> outcome = run(job);
        if (outcome.error != null) {
            throw new AssertionError("the job failed", outcome.error);
        }
        return outcome.value;
    }

    public static Throwable awaitError(Observable<?> job) {
        Throwable error = run(job).error;
        assertNotNull("the job must fail", error);
        return error;
    }

    private static <T> Outcome<T> run(Observable<T> job) {
        final Outcome<T> outcome = new Outcome<>();
        final CountDownLatch done = new CountDownLatch(1);
        job.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T value) {
                outcome.value = value;
            }

            @Override
            public void onCompleted() {
                done.countDown();
            }

            @Override
            public void onError(Throwable error) {
                outcome.error = error;
                done.countDown();
            }
        });
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (!done.await(5, TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("the job did not end within " + TIMEOUT_MILLIS + " ms");
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return outcome;
    }

    private static final class Outcome<T> {
        T value;
        Throwable error;
    }
}
