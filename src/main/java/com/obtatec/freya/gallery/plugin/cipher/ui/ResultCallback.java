/*
 * Single-method callback that receives a boolean result.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

public interface ResultCallback {
    void onResult(boolean flag);
}
