package com.fenririo.utils.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PerfThreadPools {

    private static final int CPU_COUNT;

    private static PerfThreadPoolExecutor IO_POOL;

    private static PerfThreadPoolExecutor CPU_POOL;

    static {
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
    }


    private PerfThreadPools() {
    }

    public static PerfThreadPoolExecutor getIOPool() {
        // This lazy creation is unsynchronized, so concurrent first calls may each build a pool.
        if (IO_POOL == null) {
            // Core equals max and the queue is unbounded, so the thread count stays fixed. With 4
            // CPUs that is 9 threads.
            IO_POOL = new PerfThreadPoolExecutor(2 * CPU_COUNT + 1, 2 * CPU_COUNT + 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PerfThreadFactory("Perf-IOThreadPool-"));
        }
        return IO_POOL;
    }


    /**
     * isRadical counts only on the first call. Later calls return the pool already built.
     */
    public static PerfThreadPoolExecutor getCPUPool(boolean isRadical) {
        if (CPU_POOL == null) {
            int corePoolSize = 0;
            if (CPU_COUNT <= 4) {
                corePoolSize = isRadical ? 3 : 2;
            } else if (CPU_COUNT <= 8) {
                corePoolSize = isRadical ? 6 : 4;
            } else {
                // With 12 CPUs this gives 11 threads.
                corePoolSize = CPU_COUNT - 1;
            }
            CPU_POOL = new PerfThreadPoolExecutor(corePoolSize, corePoolSize, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PerfThreadFactory("Perf-CPUThreadPool-"));
        }
        return CPU_POOL;
    }

}
