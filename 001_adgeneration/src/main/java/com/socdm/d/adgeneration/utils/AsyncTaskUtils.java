package com.socdm.d.adgeneration.utils;

import android.os.AsyncTask;

public class AsyncTaskUtils {

    /**
     * Runs the task on the thread pool, so tasks don't wait behind one another.
     */
    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Cancels the task if there is one.
     */
    public static void stop(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
