package com.dalbenex.android_dalbenex_sdk3.utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Helpers to run work on the UI thread or in the background.
 */
public class ThreadUtils {

    /**
     * Static Class implementing a Private Constructor
     */
    private ThreadUtils() {}

    /**
     * Run the given runnable on the UI Thread
     * @param activity       any {@link android.app.Activity}
     * @param theRunnable    an object implementing {@link Runnable}
     */
    public static void runOnUiThread(Activity activity, Runnable theRunnable) {
        if (activity != null) {
            // With a null activity the runnable is silently dropped.
            activity.runOnUiThread(theRunnable);
        }
    }

    /**
     * Run the given runnable on the {@link DalbenexThreadExecutor}
     * @param theRunnable   an object implementing {@link Runnable}
     */
    public static void runOnExecutor(Runnable theRunnable) {
        DalbenexThreadExecutor.getInstance().execute(theRunnable);
    }

    /**
     * Run the given runnable periodically using the {@link DalbenexThreadExecutor} every particular delay
     * in seconds.
     *
     * @param theRunnable    an object implementing {@link Runnable}
     * @param delayInSeconds Interval of the periodical operation in seconds
     * @return {@link ScheduledFuture}
     */
    public static ScheduledFuture runPeriodically(Runnable theRunnable, int delayInSeconds) {
        return runPeriodically(theRunnable, delayInSeconds, TimeUnit.SECONDS);
    }

    /**
     * Run the given runnable periodically using the {@link DalbenexThreadExecutor} every particular delay
     * <pre>
     * {@code
     *         // Execute every 15 seconds the following action
     *
     *  ThreadUtils.runPeriodically(new Runnable() {
     *        public void run() {
     *            Log.i(TAG, "Running periodically!");
     *        }
     *  }, 15, TimeUnit.SECONDS);
     * }
     * </pre>
     * @param theRunnable    an object implementing {@link Runnable}
     * @param delayInTime    delay interval for the operation
     * @param timeUnit       {@link TimeUnit} a time unit
     * @return {@link ScheduledFuture}
     */
    public static ScheduledFuture<?> runPeriodically(final Runnable theRunnable, int delayInTime, TimeUnit timeUnit) {
        // The initial delay is 0, so the first run starts immediately. Repeats continue until the
        // returned future is cancelled.
        return DalbenexThreadExecutor.getInstance().scheduleAtFixedRate(theRunnable, 0, delayInTime, timeUnit);
    }

    /**
     * Execute given runnable periodically with a fixed delay.
     * This method is similar to {@link #runPeriodically(Runnable, int, TimeUnit)} but not
     * the same. Please refer to {@link DalbenexThreadExecutor#scheduleWithFixedDelay}
     * javadoc comment to understand the difference.
     *
     * @param runnable   runnable interface
     * @param delayInTime    delay interval for the operation
     * @param timeUnit       time unit of the delay interval
     * @return {@link ScheduledFuture}
     */
    public static ScheduledFuture runWithFixedDelay(final Runnable runnable, int delayInTime, TimeUnit timeUnit) {
        // The initial delay is also 0 here, so the first run starts immediately.
        return DalbenexThreadExecutor.getInstance().scheduleWithFixedDelay(runnable, 0, delayInTime, timeUnit);
    }

    /**
     * Run in background the {@link Runnable} interface after a given delay in seconds
     *
     * @param theRunnable    an anonymous implementation of {@link Runnable}
     * @param delayInSeconds the time to wait until the runnable is executed
     */
    public static void runInFuture(Runnable theRunnable, int delayInSeconds) {
        // The returned future is discarded, so this delayed run cannot be cancelled.
        runInFuture(theRunnable, delayInSeconds, TimeUnit.SECONDS);
    }

    /**
     * Run in background the {@link Runnable} interface after a given delay
     * giving the option to specify the {@link TimeUnit} for this delay
     *
     * @param theRunnable the {@link Runnable} to be executed
     * @param delay       amount of time to wait before running
     * @param unit        {@link TimeUnit} corresponding to the provided <code>delay</code>
     * @return {@link ScheduledFuture}
     */
    public static ScheduledFuture<?> runInFuture(Runnable theRunnable, long delay, TimeUnit unit) {
        return DalbenexThreadExecutor.getInstance().schedule(theRunnable, delay, unit);
    }

    /**
     * Run the given {@link Runnable} with the AsyncTask
     *
     * @param theRunnable a {@link Runnable}
     */
    public static void runAsync(Runnable theRunnable) {
        // AsyncTask.execute(Runnable) uses AsyncTask's shared serial executor, not
        // DalbenexThreadExecutor. Work queues behind other AsyncTasks in the process.
        AsyncTask.execute(theRunnable);
    }

}
