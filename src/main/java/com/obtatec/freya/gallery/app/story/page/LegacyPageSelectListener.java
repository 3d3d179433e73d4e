/*
 * Forwards slot gestures from the grid to LegacyPathSelectPage. Taps and long taps toggle one
 * item, a range drag toggles a span, down and up drive the pressed highlight, and visible range
 * changes move the scroll bar.
 */
package com.obtatec.freya.gallery.app.story.page;

import com.obtatec.freya.gallery.core.ui.SlotGestureListener;

final class LegacyPageSelectListener extends SlotGestureListener {
    final LegacyPathSelectPage owner;

    LegacyPageSelectListener(LegacyPathSelectPage page) {
        owner = page;
    }

    @Override
    public final void onSingleTapUp(int index) {
        owner.selectItem(index);
    }

    @Override
    public final void onLongTap(int index) {
        owner.selectItem(index);
    }

    @Override
    public final boolean onRangeSelected(int x, int y) {
        return owner.selectRange(x, y);
    }

    @Override
    public final void onDown(int index) {
        owner.viewController.setPressedIndex(index);
    }

    @Override
    public final void onUp(boolean inDrag) {
        // After a drag the highlight is cleared with index -1; a plain release lets the renderer
        // finish the press instead.
        if (inDrag) {
            owner.viewController.setPressedIndex(-1);
        } else {
            owner.viewController.setPressedUp();
        }
    }

    @Override
    public final void onVisibleRangeChanged(int s1, int s2) {
        owner.gridScroller.setPosition(s1, s2, false);
    }
}
