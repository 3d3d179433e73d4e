/*
 * Maps GestureDetector callbacks on the host GroupGridView to scrolling and to calls on its
 * selector. onShowPress reports the slot under the finger as pressed and sets pressActive. Fling,
 * long press, scroll and single tap each end that press first through releasePress, so a press is
 * reported released at most once. Taps and long presses turn touch coordinates into slot indexes
 * through the host's SlotLayout.
 */
package com.obtatec.freya.gallery.app.home;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obtatec.freya.gallery.core.ui.UiHandler;

final class GridGestureHandler implements GestureDetector.OnGestureListener {
    private boolean pressActive;
    final GroupGridView host;

    private GridGestureHandler(GroupGridView view) {
        host = view;
    }

    GridGestureHandler(GroupGridView view, byte unused) {
        this(view);
    }

    /**
     * With no active press this sends nothing; canceled is handed straight to onPressReleased.
     */
    final void releasePress(boolean canceled) {
        if (!pressActive) {
            return;
        }
        pressActive = false;
        host.selector.onPressReleased(canceled);
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                 float velocityY) {
        releasePress(false);
        final int scrollLimit = host.layout.scrollLimit;
        // A scrollLimit of 0 leaves nothing to scroll, so the fling is refused and returns false,
        // leaving the event unconsumed.
        if (scrollLimit == 0) {
            return false;
        }

        host.hasMoved = true;
        // velocityY is negated to match onScroll, whose distanceY is positive when the finger
        // moves up, while fling velocity is positive when it moves down; half the view height is
        // the fourth argument.
        host.scroller.fling(host.scrollY,
                (int) -velocityY, scrollLimit,
                host.getHeight() / 2);
        host.invalidate();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        // Unlike fling, scroll and tap, a long press ends the press as canceled.
        releasePress(true);
        if (host.swipeLocked) {
            return;
        }

        // Slot lookup and selector call run under the host's render lock, released in finally even
        // if either throws.
        host.lockRender();
        try {
            int index = host.layout.getSlotIndexAt(event.getX(), event.getY(),
                    false);
            if (index != -1) {
                host.selector.onItemLongPressed(index);
                // Only a long press that puts the grid into selection mode sets longPressed
                // and cancels the rest of the touch.
                if (host.selectionManager.inSelectionMode) {
                    host.longPressed = true;
                    host.cancelTouch(event);
                } else {
                    host.longPressed = false;
                }
            }
        } finally {
            host.unlockRender();
        }
    }

    @Override
    public final boolean onScroll(MotionEvent from, MotionEvent to, float distanceX,
                                  float distanceY) {
        releasePress(false);
        host.autoScrolling = true;
        SlotLayout layout = host.layout;
        int limit = layout.scrollLimit;

        // Damp the scroll when dragging past either end
        if (host.scrollY <= 0 && distanceY < 0) {
            // Example: cellHeight 200, scrollY -50, distanceY -10 gives 150 / 200 * -10 * 0.32 =
            // -2.4, rounded to -2; the factor shrinks to 0 as scrollY nears -cellHeight.
            distanceY = (float) (host.cellHeight + host.scrollY) / host.cellHeight
                    * distanceY * 0.32f;
        }
        if (host.scrollY >= limit && distanceY > 0) {
            distanceY = (float) (host.cellHeight + limit - host.scrollY)
                    / host.cellHeight * distanceY * 0.32f;
        }
        host.scrollByDelta(Math.round(distanceY), limit, host.cellHeight);
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
        SlotLayout layout;
        // The uiHandler lock covers the pressActive check, the lookup and the selector call; the
        // early returns still unlock in finally.
        UiHandler uiHandler = host.uiHandler;
        uiHandler.lock();
        try {
            if (pressActive) {
                return;
            }
            layout = host.layout;
            int index = layout.getSlotIndexAt(event.getX(), event.getY(), false);
            if (index == -1) {
                return;
            }
            pressActive = true;
            host.selector.onItemPressed(index);
        } finally {
            uiHandler.unlock();
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        releasePress(false);
        if (host.swipeLocked) {
            return true;
        }

        SlotLayout layout = host.layout;
        float y = event.getY();
        // isEmptyArea holds only when the host is not empty and the tap's content y (y plus
        // scrollOffset) is less than the host's scrollLimit.
        boolean isEmptyArea =
                !(layout.host.isEmpty() ||
                        Math.round(y) + layout.scrollOffset >= layout.host.scrollLimit);
        if (isEmptyArea) {
            host.selector.onEmptyAreaTapped();
        } else {
            int index = host.layout.getSlotIndexAt(event.getX(), event.getY(), false);
            // Taps off any slot are still consumed by returning true.
            if (index == -1) {
                return true;
            }
            host.selector.onItemTapped(index);
        }
        return true;
    }
}
