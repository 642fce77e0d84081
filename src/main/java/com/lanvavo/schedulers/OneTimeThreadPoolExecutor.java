package com.lanvavo.schedulers;

import com.lanvavo.util.Util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pool for short one-time jobs, sized by Util.getThreadPoolSize(); idle threads end after a
 * minute. A sticky job may hold its thread for long, so it gets a thread of its own instead of
 * taking one of the pool's.
 */
public class OneTimeThreadPoolExecutor {

    private static volatile OneTimeThreadPoolExecutor instance;

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ThreadPoolExecutor pool;

    private OneTimeThreadPoolExecutor(int size) {
        pool = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                runnable -> newThread(runnable, "OneTimeThreadPool-"));
        pool.allowCoreThreadTimeOut(true);
    }

    public static OneTimeThreadPoolExecutor getInstance() {
        if (instance == null) {
            synchronized (OneTimeThreadPoolExecutor.class) {
                if (instance == null) {
                    instance = new OneTimeThreadPoolExecutor(Util.getThreadPoolSize());
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable, boolean sticky) {
        if (sticky) {
            newThread(runnable, "OneTimeStickyThread-").start();
        } else {
            pool.execute(runnable);
        }
    }

    private Thread newThread(Runnable runnable, String prefix) {
        Thread thread = new Thread(runnable, prefix + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
