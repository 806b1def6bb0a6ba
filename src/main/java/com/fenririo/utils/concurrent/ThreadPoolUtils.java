package com.fenririo.utils.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {

    private final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 CPUs this gives 5 core threads, with a maximum of 9.
     */
    private final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private final int KEEP_ALIVE = 1;
    private Runnable runnable;
    private ScheduledFuture<?> scheduledFuture;

    private final ThreadFactory factory = new PerfThreadFactory("Thread_1 #");
    /**
     * The queue holds 64 tasks. Threads beyond the core count start only when it is full. Past the
     * maximum, execute throws RejectedExecutionException.
     */
    private final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(64);

    private final Executor mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS,
            sPoolWorkQueue, factory);

    /**
     * The shared factory means scheduled threads continue the same numbering.
     */
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, factory);

    private static ThreadPoolUtils mExecutor;

    /**
     * Synchronized so only one instance is ever created.
     */
    public static synchronized ThreadPoolUtils getInstance() {
        if (mExecutor == null) {
            mExecutor = new ThreadPoolUtils();
        }
        return mExecutor;
    }


    /**
     * 取消定时任务
     */
    public void cancel() {
        if (runnable != null) {
            scheduledThreadPoolExecutor.remove(runnable);
        }
        // The executor wraps scheduled tasks, so the future has to be cancelled
        if (scheduledFuture != null) {
            // false lets a run already in progress finish. Only the most recent fixed-rate task is
            // tracked here.
            scheduledFuture.cancel(false);
        }
    }

    /**
     * 执行任务
     */
    public void execute(Runnable runnable) {
        try {
            // Rejected tasks are dropped after the stack trace is printed.
            mThreadPool.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在一定的延迟后执行
     */
    public void scheduled(Runnable runnable, long delay) {
        try {
            scheduledThreadPoolExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param delay     延迟执行
     * @param period    第二个加入的条件，频率的时间
     */
    public void scheduleAtFixedRate(Runnable runnable, long delay, long period) {
        // This overwrites any earlier task, so cancel() reaches only the latest one.
        this.runnable = runnable;
        try {
            scheduledFuture = scheduledThreadPoolExecutor.scheduleAtFixedRate(runnable, delay, period, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
