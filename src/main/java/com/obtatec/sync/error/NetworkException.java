/*
 * Signals a network failure, carrying the status number in both message and field.
 */
package com.obtatec.sync.error;

public final class NetworkException extends SyncException {
    public int status;

    public NetworkException(int status) {
        super("net exception occur !!! status = " + status);
        this.status = -1;
        this.status = status;
    }
}
