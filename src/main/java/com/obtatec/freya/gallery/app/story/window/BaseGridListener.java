package com.obtatec.freya.gallery.app.story.window;

/**
 * Gestures of the album grid (StoryAdapter) on its slots, by slot index. Every method does
 * nothing by default.
 */
public abstract class BaseGridListener {
    /** A finger went down on slot index (the press highlight). */
    public void onPress(int index) {
    }

    /**
     * The press ended: true when it did not end as a tap (scrolled, cancelled, long press), so the
     * highlight just goes; false when it ended as a tap.
     */
    public void onRelease(boolean cancelled) {
    }

    /** After a long press the finger moved over slots first..last (inclusive). */
    public boolean onRangeSelected(int first, int last) {
        return false;
    }

    /** A tap on slot index. */
    public void onTap(int index) {
    }

    /** The grid scrolled: its scroll position and the largest position, in pixels. */
    public void onScrolled(int position, int limit) {
    }

    /** A long press on slot index. */
    public void onLongPress(int index) {
    }
}
