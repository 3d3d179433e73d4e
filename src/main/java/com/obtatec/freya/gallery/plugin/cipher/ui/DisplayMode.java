/*
 * Display state set on the lock pattern views: Correct or Wrong.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

public enum DisplayMode {
    Correct, Wrong
}
