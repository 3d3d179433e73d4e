package com.obtatec.freya.gallery.core.util;

/**
 * A unit of background work run by {@link ThreadPool}. The signal tells the job whether it has
 * been cancelled; a long job should look at it between steps and give up early.
 */
public interface Job {

    /**
     * Does the work on a pool thread and returns its result, which {@link TaskFuture#get()} hands
     * back.
     */
    Object run(CancelSignal signal);
}
