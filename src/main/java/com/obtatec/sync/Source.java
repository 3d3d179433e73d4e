/*
 * Callback that also hands out objects one at a time through next().
 */
package com.obtatec.sync;

public interface Source extends Callback {
    Object next();
}
