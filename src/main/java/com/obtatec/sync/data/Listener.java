/*
 * No-argument callback whose single execute() method takes no input and returns nothing.
 */
package com.obtatec.sync.data;

public interface Listener {
    void execute();
}
