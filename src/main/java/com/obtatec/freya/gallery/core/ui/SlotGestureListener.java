package com.obtatec.freya.gallery.core.ui;

/**
 * Gestures of a {@link SlotView} on its slots, by slot index. Every method does nothing by
 * default.
 */
public abstract class SlotGestureListener {

    /** A finger went down on the slot (-1 outside any slot). */
    public void onDown(int index) {
    }

    /**
     * The finger went up or the gesture was cancelled. True when the touch did not end as a tap on
     * the pressed slot (it scrolled, was cancelled or became a long press), so the press should
     * just be cleared.
     */
    public void onUp(boolean cancelled) {
    }

    /** A tap on the slot. */
    public void onSingleTapUp(int index) {
    }

    /** A long press on the slot; dragging on afterwards selects ranges. */
    public void onLongTap(int index) {
    }

    /**
     * After a long press, the finger moved over the slots first..last (inclusive) that it had not
     * covered yet. True when handled.
     */
    public boolean onRangeSelected(int first, int last) {
        return false;
    }

    /**
     * A fling with the velocities in pixels per second; true when the listener took it, so the
     * view does not scroll.
     */
    public boolean onFling(int velocityY, int velocityX) {
        return false;
    }

    /**
     * The view scrolled: the scroll position and the largest position (both in pixels), as a
     * scroll bar shows them.
     */
    public void onVisibleRangeChanged(int position, int limit) {
    }
}
