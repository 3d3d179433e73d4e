package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.ui.SlotGestureListener;

/**
 * Forwards slot gestures to the AlbumPage; fling results come from the page itself.
 */
final class ScrollListener extends SlotGestureListener {
    final AlbumPage owner;

    ScrollListener(AlbumPage res) {
        super();
        owner = res;
    }

    public final void onDown(int i) {
        owner.onDown(i);
    }

    public final void onUp(boolean flag) {
        owner.onUp(flag);
    }

    public final boolean onFling(int yVelocity, int xVelocity) {
        return owner.onFling(yVelocity, xVelocity);
    }

    public final void onSingleTapUp(int i) {
        owner.onSingleTapUp(i);
    }

    public final void onVisibleRangeChanged(int i, int j) {
        // Keeps the scroll bar in step with the slot view's scroll position.
        owner.scrollBar.setPosition(i, j, false);
    }

    public final void onLongTap(int i) {
        owner.onLongTap(i);
    }
}
