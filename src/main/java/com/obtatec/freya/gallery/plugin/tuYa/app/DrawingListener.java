/*
 * Callback that reports how many shapes are drawn and how many are undone.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

public interface DrawingListener {
    public void onCountsChanged(int pathsCount, int undonePathsCount);
}
