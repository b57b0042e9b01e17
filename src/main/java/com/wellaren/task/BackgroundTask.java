/*
 * Moves work off the main thread. execute marks the task running, calls onPreExecute on the
 * caller's thread, queues doInBackground on a single shared thread, and posts the result back to
 * the main looper for onPostExecute. Because there is one thread, a slow task delays every later
 * one.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread that all tasks share, in the order they were
 * executed, then onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Static and never shut down, so its thread lives as long as the process.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Written from both threads, hence volatile; it becomes FINISHED only after onPostExecute
     * returns.
     */
    public volatile Status status = Status.PENDING;

    /** The params are not handed on: doInBackground takes none. */
    public final void execute(Object... params) {
        status = Status.RUNNING;
        onPreExecute();
        // Bound to the main looper, so execute may be called from any thread and onPostExecute
        // still runs on the main one.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, nothing is posted: onPostExecute is not called and status stays
                // RUNNING.
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected void onCancelled() {
    }

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);
}
