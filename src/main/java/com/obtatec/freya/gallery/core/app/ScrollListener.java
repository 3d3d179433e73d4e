/*
 * Forwards slot gesture callbacks to AlbumPage one to one. The exception is a visible range
 * change, which goes straight to the page's scroll bar through setPosition with false as the third
 * argument. onFling returns the page's answer unchanged.
 */
package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.ui.SlotGestureListener;

final class ScrollListener extends SlotGestureListener {
    final AlbumPage owner;

    ScrollListener(AlbumPage page) {
        super();
        owner = page;
    }

    public final void onDown(int index) {
        owner.onDown(index);
    }

    public final void onUp(boolean cancelled) {
        owner.onUp(cancelled);
    }

    public final boolean onFling(int yVelocity, int xVelocity) {
        return owner.onFling(yVelocity, xVelocity);
    }

    public final void onSingleTapUp(int index) {
        owner.onSingleTapUp(index);
    }

    public final void onVisibleRangeChanged(int firstIndex, int endIndex) {
        owner.scrollBar.setPosition(firstIndex, endIndex, false);
    }

    public final void onLongTap(int index) {
        owner.onLongTap(index);
    }
}
