/*
 * Builds executors whose worker threads all carry the name the caller passes in. One is a
 * single-threaded executor that runs submitted tasks in order; the other is a cached pool that
 * grows with demand.
 */
package com.ixvafen.api.v0.concurrency;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExecutorsFactory {

    protected ExecutorsFactory() {
    }

    /**
     * Static entry point; because the constructor is protected, subclassing is the only other way
     * to get an instance.
     */
    public static ExecutorsFactory build() {
        return new ExecutorsFactory();
    }

    public Executor createMainThreadExecutor(final String threadName) {
        // Only one worker exists at a time, so tasks run one after another in submission order.
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                }, threadName);
            }
        });
    }

    public Executor createBackgroundTasksExecutor(final String threadName) {
        // Threads are created on demand and reused when idle, so several may run at once, all with
        // the same name.
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                }, threadName);
            }
        });
    }
}
