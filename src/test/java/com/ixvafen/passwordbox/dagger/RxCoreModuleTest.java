/*
 * Checks the threading of the PBManager that RxCoreModule provides. Work given to its background
 * executor runs on a thread other than the main looper's. Work that this task then passes to the
 * main-thread executor waits in the queue until Robolectric idles the main looper, and then runs
 * on that looper.
 */
package com.ixvafen.passwordbox.dagger;

import android.os.Looper;

import com.ixvafen.api.v0.AndroidPBManager;
import com.ixvafen.api.v0.PBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxCoreModuleTest {

    @Test
    public void managerRunsBackgroundWorkOffTheMainThreadAndHandsResultsToTheMainLooper() throws Exception {
        RxCoreModule module = new RxCoreModule();
        final PBManager manager = module.providePBManager(module.providePBWebService());
        assertTrue(manager instanceof AndroidPBManager);

        final AtomicReference<Thread> backgroundThread = new AtomicReference<>();
        final AtomicReference<Looper> resultLooper = new AtomicReference<>();
        final CountDownLatch posted = new CountDownLatch(1);
        manager.getBackgroundTasksExecutor().execute(new Runnable() {
            @Override
            public void run() {
                backgroundThread.set(Thread.currentThread());
                manager.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        resultLooper.set(Looper.myLooper());
                    }
                });
                posted.countDown();
            }
        });
        // The latch opens only after the post, so once it opens the main-thread task is queued.
        // Five seconds bounds the wait.
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), backgroundThread.get());

        // Nothing has run the main looper yet, so the posted runnable must still be waiting. This
        // shows the hand-off is queued rather than run inline.
        assertNull(resultLooper.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), resultLooper.get());
    }
}
