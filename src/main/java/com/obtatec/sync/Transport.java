/*
 * Combines persisting, id-resolving and callback roles with an execute() call that returns an
 * object.
 */
package com.obtatec.sync;

public interface Transport extends Persister, IdResolver, Callback {
    Object execute();
}
