package com.fenririo.utils.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Names each new thread with the given prefix and a running number, e.g. "Perf-IOThreadPool-1".
 */
public class PerfThreadFactory implements ThreadFactory {
    private final AtomicInteger mCount = new AtomicInteger(1);
    private final String mNamePrefix;

    public PerfThreadFactory(String namePrefix) {
        this.mNamePrefix = namePrefix;
    }

    public Thread newThread(@NotNull Runnable runnable) {
        return new Thread(runnable, mNamePrefix + mCount.getAndIncrement());
    }
}
