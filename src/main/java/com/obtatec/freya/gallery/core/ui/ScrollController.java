package com.obtatec.freya.gallery.core.ui;

import android.content.Context;
import android.os.SystemClock;
import android.widget.OverScroller;

import com.obtatec.freya.gallery.core.util.Assertions;

/**
 * Vertical fling state of a scrolling view, over an OverScroller: the view starts a fling, then
 * asks computeScrollOffset() and getPosition() each frame until the fling ends.
 */
public class ScrollController {
    /** The scroller; isFinished() tells whether a fling still runs. */
    public final OverScroller flinger;
    private int position;

    public ScrollController(Context context) {
        flinger = new OverScroller(context);
    }

    /**
     * Flings from the position with the velocity (pixels per second, positive scrolls forward),
     * within 0..limit, allowed to overshoot by overflow pixels and spring back.
     */
    public void fling(int position, int velocity, int limit, int overflow) {
        this.position = position;
        flinger.fling(0, position, 0, velocity, 0, 0, 0, Math.max(0, limit), 0, Math.max(0, overflow));
    }

    /**
     * Advances the fling to now; true while it runs (the position changed or may change).
     */
    public boolean computeScrollOffset() {
        if (flinger.isFinished()) {
            return false;
        }
        flinger.computeScrollOffset();
        position = flinger.getCurrY();
        return true;
    }

    public int getPosition() {
        return position;
    }

    /** Ends a running fling where it is. */
    public void forceStop() {
        flinger.forceFinished(true);
    }

    /**
     * Moves to the position clamped to 0..limit; a running fling goes on from there.
     */
    public void setPosition(int position, int limit) {
        int clamped = Assertions.clamp(position, 0, Math.max(0, limit));
        if (!flinger.isFinished()) {
            // Restart the remaining fling from the new position with its current velocity.
            float velocity = flinger.getCurrVelocity();
            int direction = flinger.getFinalY() >= flinger.getCurrY() ? 1 : -1;
            flinger.forceFinished(true);
            if (velocity > 0) {
                flinger.fling(0, clamped, 0, Math.round(direction * velocity), 0, 0, 0, Math.max(0, limit));
            }
        }
        this.position = clamped;
    }
}
