package com.obtatec.sync;

public interface Persister {
    /**
     * Keeps obj (a record produced by the same object) on the device.
     */
    void persist(Object obj);
}
