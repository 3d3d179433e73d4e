/*
 * Receives the encoded pattern from SetPatternLockView, or null on Cancel.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

public interface PatternCompleteListener {
    void onPatternComplete(byte[] pattern);
}
