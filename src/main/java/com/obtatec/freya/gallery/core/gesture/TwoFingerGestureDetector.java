package com.obtatec.freya.gallery.core.gesture;

import android.view.MotionEvent;

/**
 * Tracks the midpoint of pointers 0 and 1 of a two-finger gesture. The owner of the touch events
 * starts a gesture (state 1, start and current midpoint) when the second finger goes down, calls
 * update on each move, and ends it (state 0) when a finger goes up, telling the listener.
 */
public class TwoFingerGestureDetector {
    /** 0: no two-finger gesture; 1: tracking one. */
    public int state;
    /** Midpoint when the gesture started. */
    public float startX;
    public float startY;
    /** Midpoint at the last update. */
    public float currentX;
    public float currentY;
    public TwoFingerGestureListener listener;

    public TwoFingerGestureDetector(TwoFingerGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the midpoint of the first two pointers of the event as the current one; an event with
     * fewer pointers leaves it unchanged.
     */
    public void update(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        currentX = (event.getX(0) + event.getX(1)) / 2.0F;
        currentY = (event.getY(0) + event.getY(1)) / 2.0F;
    }
}
