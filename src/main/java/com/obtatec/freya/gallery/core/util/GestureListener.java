package com.obtatec.freya.gallery.core.util;

/**
 * Receives the gestures made on a playing GIF. The defaults do nothing and consume nothing.
 */
public abstract class GestureListener {

    /**
     * A touch went down: playback should pause.
     */
    public void pause() {
    }

    /**
     * The pointers moved; true when the event was used.
     */
    public boolean onScroll(GestureEvent event) {
        return false;
    }

    /**
     * The pointers were flung; true when the event was used.
     */
    public boolean onFling(GestureEvent event) {
        return false;
    }
}
