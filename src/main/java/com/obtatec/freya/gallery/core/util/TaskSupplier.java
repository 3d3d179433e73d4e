package com.obtatec.freya.gallery.core.util;

/**
 * Source of work for {@link TaskPool}.
 */
public interface TaskSupplier {

    /**
     * Returns the next task to run, or null when there is nothing to do now. Called on the pool
     * thread.
     */
    Task nextTask();
}
