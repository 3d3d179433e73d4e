package com.obtatec.freya.gallery.core.ui;

/**
 * Scroll target of a {@link GroupListener}: dragging the bar's thumb scrolls it.
 */
public interface ScrollCallback {
    /** Scrolls to the position, in pixels from the top of the content (clamped by the target). */
    void setScrollPosition(int position);
}
