package com.fenririo.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.fenririo.utils.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RunnableWrapper implements Runnable {
    private static final String TAG = RunnableWrapper.class.getSimpleName()+".RunnableWrapper";
    private static final AtomicInteger NAME_NUMBER = new AtomicInteger(1);
    private Handler uiHandler;

    public RunnableWrapper() {
        // Callbacks are posted to the main thread, which must have a Looper.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    public String name() {
        // Each call returns a new number, so run and the log lines see different names unless a
        // subclass overrides this.
        return String.valueOf(NAME_NUMBER.getAndIncrement());
    }

    public int priority() {
        return Thread.NORM_PRIORITY;
    }

    public abstract void execute() throws Throwable;

    public void beforeExecute() {
        Logger.i(TAG, "Thread:" + this.name() + " beforeExecute.");
    }

    public void afterExecute() {
        Logger.i(TAG, "Thread:" + this.name() + " afterExecute.");
    }

    public void onSuccess(long consumeTime) {
        Logger.i(TAG, "Thread:" + this.name() + " exec success. Consume time is " + consumeTime + "ms");
    }

    public void onFail(Throwable t) {
        Logger.i(TAG, "Thread:" + this.name() + " exec fail.");
    }

    public final void run() {
        String oldName = Thread.currentThread().getName();
        String name = this.name();
        Thread t = Thread.currentThread();
        if (name != null && !name.isEmpty()) {
            t.setName(name);
        }

        // The value must be between Thread.MIN_PRIORITY and MAX_PRIORITY, or setPriority throws.
        // It is not restored afterwards.
        t.setPriority(this.priority());
        this.beforeExecute();

        try {
            final long startTime = System.currentTimeMillis();
            Logger.i(TAG, "Thread:" + this.name() + " execute.");
            this.execute();
            final long consume = System.currentTimeMillis() - startTime;
            // onSuccess runs later on the main thread, possibly after afterExecute has already run
            // on the worker.
            this.uiHandler.post(() -> {
                this.onSuccess(consume);
            });
        } catch (InterruptedException e) {
        } catch (final Throwable throwable) {
            this.uiHandler.post(() -> {
                this.onFail(throwable);
            });
        } finally {
            // The original name is restored because pool threads are reused.
            Thread.currentThread().setName(oldName);
        }
        this.afterExecute();
    }
}
