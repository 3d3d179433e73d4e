/*
 * Signals content that could not be parsed, keeping the offending object for inspection.
 */
package com.obtatec.sync.error;

public final class ParseException extends SyncException {
    public Object content;

    public ParseException(Object obj) {
        super("parser " + obj.toString() + " exception !!!");
        this.content = obj;
    }
}
