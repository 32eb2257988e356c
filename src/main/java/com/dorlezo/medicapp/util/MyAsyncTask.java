package com.dorlezo.medicapp.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * All MyAsyncTasks that get queued up get stacked in a queue, and only one is allowed to execute.
 * By adding some extra handling for older APIs to this class, we can make better use of the
 * THREAD_POOL_EXECUTOR, which can run several at a time, with guard built into the API to prevent
 * it from running it too many.
 *
 */
public abstract class MyAsyncTask<T, V, Q> extends AsyncTask<T, V, Q> {
    /**
     * @param content data to execute
     */
    @TargetApi(11)
    public void executeContent(T... content) {
        // From API 11, execute() runs tasks one at a time on a serial executor. Using the thread
        // pool lets several instances run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
        } else {
            this.execute(content);
        }
    }
}
