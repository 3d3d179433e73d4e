package com.obtatec.freya.gallery.core.util;

/**
 * One step of background work handed out by a {@link TaskSupplier} and run on the
 * {@link TaskPool} thread.
 */
public interface Task extends Runnable {

    @Override
    void run();
}
