package com.obtatec.freya.gallery.core.util;

import android.util.Log;

/**
 * Handle of a job submitted to {@link ThreadPool}. It is also the job's {@link CancelSignal} and
 * the runnable the pool's executor runs.
 */
public class TaskFuture implements Runnable, CancelSignal {

    private static final String TAG = "TaskFuture";

    private final Job job;
    private final FutureListener listener;
    private volatile boolean cancelled;
    private boolean done;
    private Object result;
    private int mode;
    private CancelListener cancelListener;

    TaskFuture(Job job, FutureListener listener) {
        this.job = job;
        this.listener = listener;
    }

    /**
     * Runs the job unless it was cancelled before it started, then wakes the waiters of get() and
     * tells the listener. A job that throws gives a null result.
     */
    @Override
    public void run() {
        Object value = null;
        if (!cancelled) {
            try {
                value = job.run(this);
            } catch (Throwable t) {
                Log.w(TAG, "Exception in running a job", t);
            }
        }
        synchronized (this) {
            setMode(0);
            result = value;
            done = true;
            notifyAll();
        }
        if (listener != null) {
            listener.onFutureDone(this);
        }
    }

    /**
     * Flags the job as cancelled. A running job sees it through isCancelled(); one not started
     * yet is skipped. Calling it again does nothing.
     */
    public void cancel() {
        CancelListener toNotify;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            toNotify = cancelListener;
            notifyAll();
        }
        if (toNotify != null) {
            toNotify.onCancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Waits until the job has finished and returns its result, or null if it was cancelled.
     */
    public synchronized Object get() {
        boolean interrupted = false;
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return cancelled ? null : result;
    }

    @Override
    public synchronized boolean setMode(int mode) {
        this.mode = mode;
        return !cancelled;
    }

    @Override
    public void setCancelListener(CancelListener listener) {
        boolean alreadyCancelled;
        synchronized (this) {
            cancelListener = listener;
            alreadyCancelled = cancelled;
        }
        if (alreadyCancelled && listener != null) {
            listener.onCancel();
        }
    }
}
