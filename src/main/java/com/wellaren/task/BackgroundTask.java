package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute on the caller's thread, doInBackground on one background
 * thread shared by all tasks in the order they were started, then onPostExecute on the main
 * thread. A doInBackground that throws is logged and ends in onCancelled instead.
 */
public abstract class BackgroundTask {
    public enum TaskState { PENDING, RUNNING, FINISHED }

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile TaskState status = TaskState.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final BackgroundTask execute() {
        status = TaskState.RUNNING;
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final Object result = doInBackground();
                mainHandler.post(() -> {
                    onPostExecute(result);
                    status = TaskState.FINISHED;
                });
            } catch (RuntimeException ex) {
                ErrorLogger.log(ex);
                mainHandler.post(() -> {
                    onCancelled();
                    status = TaskState.FINISHED;
                });
            }
        });
        return this;
    }
}
