/*
 * Translates gesture events into calls on the container's controller: pause passes straight
 * through, scroll becomes a scale around the gesture point, and fling passes the event position
 * on.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.util.GestureEvent;
import com.obtatec.freya.gallery.core.util.GestureListener;

final class GestureCallbackAdapter extends GestureListener {

    final GifContainer container;

    private GestureCallbackAdapter(GifContainer gifContainer) {
        container = gifContainer;
    }

    /**
     * The byte parameter is ignored; this constructor only delegates to the private one.
     */
    GestureCallbackAdapter(GifContainer gifContainer, byte unused) {
        this(gifContainer);
    }

    @Override
    public final void pause() {
        container.controller.pause();
    }

    @Override
    public final boolean onScroll(GestureEvent event) {
        // The scale factor is span divided by startSpan, so 300 over 200 gives 1.5; a startSpan of
        // zero or less gives 1.0, which avoids dividing by zero.
        return container.controller.scale(event.x, event.y, event.startSpan > 0f ? event.span / event.startSpan : 1.0f);
    }

    @Override
    public final boolean onFling(GestureEvent event) {
        return container.controller.fling(event.x, event.y);
    }
}
