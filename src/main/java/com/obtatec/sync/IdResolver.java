/*
 * Maps an arbitrary object to a long id; Transport inherits this contract.
 */
package com.obtatec.sync;

public interface IdResolver {
    long resolveId(Object obj);
}
