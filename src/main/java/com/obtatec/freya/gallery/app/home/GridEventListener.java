/*
 * Methods a slot grid calls for presses, releases, taps, long presses, empty-area taps and swipes
 * across an index range.
 */
package com.obtatec.freya.gallery.app.home;

/**
 * Callback interface for slot view events
 */
public interface GridEventListener {
    void onEmptyAreaTapped();

    void onItemPressed(int index);

    void onPressReleased(boolean expanded);

    boolean onSwipeRange(int start, int end);

    void onItemTapped(int index);

    void onItemLongPressed(int index);
}
