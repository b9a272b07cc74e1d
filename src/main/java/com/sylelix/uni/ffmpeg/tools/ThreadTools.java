/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread that is
 * shared by the whole process and created on first use.
 */
package com.sylelix.uni.ffmpeg.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadTools {
    private static ExecutorService executor;
    private static ThreadTools instance;

    public synchronized static ThreadTools getInstance() {
        if (instance == null) {
            instance = new ThreadTools();
        }

        return instance;
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // One core thread and at most one thread, with an unbounded queue: extra tasks wait
            // without limit and never start a second thread.
            executor = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    r -> {
                        Thread thread = new Thread(r);
                        // The thread id is appended to the name, e.g. id 42 gives
                        // "activity-sub-thread-42".
                        thread.setName("activity-sub-thread-" + thread.getId());
                        return thread;
                    });
        }

        return executor;
    }

    public void runOnSubThread(Runnable runnable) {
        // Returns at once; the task runs later on the worker.
        getExecutor().execute(runnable);
    }
}
