/*
 * Holds the title, subtitle, message and footer strings for a LoadAppLayout; the byte constructor
 * only delegates.
 */
package com.obtatec.freya.gallery.core.ui;

final class LoadAppState {

    private LoadAppState(LoadAppLayout view) {
        layout = view;
    }

    LoadAppState(LoadAppLayout view, byte unused) {
        this(view);
    }

    final LoadAppLayout layout;

    String footer;
    String message;
    String subtitle;
    String title;
}
