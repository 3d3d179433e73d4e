package com.obtatec.freya.gallery.core.util;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link Job}s on background threads. submit() runs job.run(signal) on a pool thread, then
 * tells the listener, if any, with the same {@link TaskFuture} that submit returned.
 */
public class ThreadPool {

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_SECONDS = 10;

    private final Executor executor;

    public ThreadPool() {
        this(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    /**
     * The queue is unbounded, so at most corePoolSize threads run at once; idle threads end after
     * ten seconds.
     */
    public ThreadPool(int corePoolSize, int maxPoolSize) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maxPoolSize),
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new BackgroundThreadFactory("thread-pool"));
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    /**
     * Queues the job; listener may be null.
     */
    public TaskFuture submit(Job job, FutureListener listener) {
        TaskFuture future = new TaskFuture(job, listener);
        executor.execute(future);
        return future;
    }

    /**
     * Names the threads and runs them at background priority, so decoding does not slow the UI.
     */
    private static final class BackgroundThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final String name;

        BackgroundThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            }, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
