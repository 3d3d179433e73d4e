package com.obtatec.freya.gallery.core.util;

/**
 * Handed to {@link Job#run}: lets the job see whether it has been cancelled.
 */
public interface CancelSignal {

    /**
     * True once {@link TaskFuture#cancel()} has been called for this job.
     */
    boolean isCancelled();

    /**
     * Sets the kind of resource the job is about to use (0 = none). It is a hint only; the result
     * is false when the job has already been cancelled, so the job can stop there.
     */
    boolean setMode(int mode);

    /**
     * Sets the listener told about a cancel; null removes it. A listener set after the cancel is
     * told at once.
     */
    void setCancelListener(CancelListener listener);
}
