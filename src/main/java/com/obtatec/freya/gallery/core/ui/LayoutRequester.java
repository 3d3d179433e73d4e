/*
 * Runnable that calls requestLayout on the held LoadAppLayout each time it runs.
 */
package com.obtatec.freya.gallery.core.ui;

final class LayoutRequester implements Runnable {

    LayoutRequester(LoadAppLayout view) {
        layout = view;
    }

    final LoadAppLayout layout;

    @Override
    public final void run() {
        layout.requestLayout();
    }
}
