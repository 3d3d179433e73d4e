/*
 * Base checked exception for sync failures; network and parse errors extend it.
 */
package com.obtatec.sync.error;

public class SyncException extends Exception {
    public SyncException() {
    }

    public SyncException(String message) {
        super(message);
    }
}
