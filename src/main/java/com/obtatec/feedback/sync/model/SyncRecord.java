/*
 * Pairs a numeric id with a token and renders both on one line.
 */
package com.obtatec.feedback.sync.model;

public final class SyncRecord {
    public long id;
    public String token;

    @Override
    public final String toString() {
        return "id = " + this.id + "  token = " + this.token;
    }
}
