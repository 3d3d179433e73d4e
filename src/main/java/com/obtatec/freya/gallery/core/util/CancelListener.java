package com.obtatec.freya.gallery.core.util;

/**
 * Told when the job it was given to (through {@link CancelSignal#setCancelListener}) is cancelled.
 */
public interface CancelListener {

    /**
     * Called on the thread that cancels the job.
     */
    void onCancel();
}
