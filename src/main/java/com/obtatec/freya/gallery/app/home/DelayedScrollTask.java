/*
 * Runnable that, when run, passes the stored scrollPosition, the host layout's scrollLimit and 0
 * to the host grid's scrollByDelta.
 */
package com.obtatec.freya.gallery.app.home;

final class DelayedScrollTask implements Runnable {
    final GroupGridView host;
    int scrollPosition;

    private DelayedScrollTask(GroupGridView view) {
        host = view;
        scrollPosition = 0;
    }

    DelayedScrollTask(GroupGridView view, byte unused) {
        this(view);
    }

    @Override
    public final void run() {
        host.scrollByDelta(scrollPosition, host.layout.scrollLimit, 0);
    }
}
