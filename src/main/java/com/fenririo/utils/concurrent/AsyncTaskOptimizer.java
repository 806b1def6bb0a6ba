package com.fenririo.utils.concurrent;

import android.os.AsyncTask;

import com.fenririo.utils.log.Logger;

import java.util.concurrent.ThreadPoolExecutor;

public class AsyncTaskOptimizer {
    private static final String TAG = "AsyncTaskOptimizer";

    static void optimizeAsyncTaskExecutor() {
        try {
            // The cast throws if the platform's executor is not a ThreadPoolExecutor. The
            // Throwable catch turns that into a log line.
            ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // This lets idle core threads exit after the keep-alive, so the pool can shrink to
            // zero threads.
            executor.allowCoreThreadTimeOut(true);
            Logger.i(TAG, "Optimize AsyncTask executor success！");
        } catch (Throwable t) {
            Logger.e(TAG, t.toString());
        }
    }

}
