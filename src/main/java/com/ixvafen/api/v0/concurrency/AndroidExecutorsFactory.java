package com.ixvafen.api.v0.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Builds a main thread executor that runs its tasks on the Android main looper.
 */
public class AndroidExecutorsFactory extends ExecutorsFactory {

    protected AndroidExecutorsFactory() {
    }

    public static AndroidExecutorsFactory build() {
        return new AndroidExecutorsFactory();
    }

    @Override
    public Executor createMainThreadExecutor(final String threadName) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }
}
