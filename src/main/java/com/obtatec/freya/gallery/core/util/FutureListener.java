package com.obtatec.freya.gallery.core.util;

/**
 * Told when a job submitted to {@link ThreadPool} has finished, whether it completed or was
 * cancelled. Called on the pool thread.
 */
public interface FutureListener {

    void onFutureDone(TaskFuture future);
}
