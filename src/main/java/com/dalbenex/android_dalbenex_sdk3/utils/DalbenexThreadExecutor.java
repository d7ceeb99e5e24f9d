package com.dalbenex.android_dalbenex_sdk3.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The store's shared background executor: one pool for one-off, delayed and periodic work.
 */
public class DalbenexThreadExecutor extends ScheduledThreadPoolExecutor {

    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    private static DalbenexThreadExecutor instance;

    private DalbenexThreadExecutor() {
        super(POOL_SIZE, new DalbenexThreadFactory());
    }

    public static synchronized DalbenexThreadExecutor getInstance() {
        if (instance == null) {
            instance = new DalbenexThreadExecutor();
        }
        return instance;
    }

    /**
     * Named daemon threads, so the pool never keeps the process alive on its own.
     */
    private static class DalbenexThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DalbenexThreadExecutor-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
