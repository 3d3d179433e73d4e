/*
 * Lifecycle of a feedback send, each state tagged with a numeric code.
 */
package com.obtatec.sync.data;

public enum SendState {
    INITIAL(0),
    SENDING(1),
    SEND_SUCCESS(2),
    SEND_FAILED(3);
    
    private int code;

    private SendState(int code) {
        this.code = code;
    }
}
