package com.fenririo.utils.concurrent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PerfThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * One Timer thread serves all delayed tasks. It only hands each task to this pool, so slow
     * tasks do not hold up other timers.
     */
    private final Timer mTimer;

    public PerfThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        mTimer = new Timer();
    }

    public void executeDelay(final Runnable task, long delay) {
        // Only an exact zero skips the timer. A negative delay makes Timer.schedule throw
        // IllegalArgumentException.
        if (delay == 0) {
            this.execute(task);
            return;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                PerfThreadPoolExecutor.this.execute(task);
            }
        };
        // The delay is taken as milliseconds. This conversion leaves the value unchanged.
        mTimer.schedule(timerTask, TimeUnit.MILLISECONDS.toMillis(delay));
    }

    public void executeDelay(final Runnable task, long delay, TimeUnit timeUnit) {
        if (delay == 0) {
            this.execute(task);
            return;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                PerfThreadPoolExecutor.this.execute(task);
            }
        };
        // The delay is converted to milliseconds, so any sub-millisecond part is truncated.
        mTimer.schedule(timerTask, timeUnit.toMillis(delay));
    }
}
