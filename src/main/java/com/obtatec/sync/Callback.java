/*
 * Single-method hook that receives an arbitrary object; Source and Transport extend it.
 */
package com.obtatec.sync;

public interface Callback {
    void accept(Object obj);
}
