package com.ixvafen.passwordbox.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on the main thread or on a worker thread. post, post2 and postToMainThread all post
 * to the main thread; postDelayed and postDelayed2 do the same after a delay in milliseconds.
 */
public final class ThreadUtil {

    private static ExecutorService worker;

    private ThreadUtil() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void post2(Runnable runnable) {
        post(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void postDelayed2(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the work on a worker thread.
     */
    public static void execute(Runnable runnable) {
        getWorker().execute(runnable);
    }

    private static synchronized ExecutorService getWorker() {
        if (worker == null) {
            worker = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "ThreadUtil");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return worker;
    }
}
