package com.obtatec.freya.gallery.core.ui;

/**
 * State of one playing GIF, driven from two sides: the playback side reports the frame shown, its
 * delay, the loops played and the end (through the container's PlaybackCallback), and the gesture
 * side pauses playback while touched and zooms the picture with a pinch (through the container's
 * GestureListener). The container reads it to draw and to decide whether to advance.
 */
public final class GifController {
    private static final float MIN_SCALE = 1.0F;
    private static final float MAX_SCALE = 4.0F;

    /** Index of the frame shown. */
    public int frame;
    /** Delay of the frame shown, in ms. */
    public int delay;
    /** Full loops played so far. */
    public int loopCount;
    /** Playback ended for good (the GIF was released). */
    public boolean stopped;
    /** Playback waits while a finger is down. */
    public boolean paused;

    /** Zoom of the picture about the focus point (view coordinates); 1 shows it fitted. */
    public float scale = MIN_SCALE;
    public float focusX;
    public float focusY;
    private float gestureStartScale = MIN_SCALE;

    /** A touch went down: playback holds until the gesture ends. */
    public void pause() {
        paused = true;
        gestureStartScale = scale;
    }

    /**
     * The fingers moved. With a pinch (factor other than 1) the picture zooms by the factor from
     * the gesture's start, about the point.
     *
     * @return true when the gesture zoomed the picture (so it is no swipe)
     */
    public boolean scale(float x, float y, float factor) {
        if (factor == 1.0F) {
            return false;
        }
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, gestureStartScale * factor));
        focusX = x;
        focusY = y;
        return true;
    }

    /**
     * The gesture ended at the point: playback goes on.
     *
     * @return true while the picture is zoomed, so the gesture does not move to another item
     */
    public boolean fling(float x, float y) {
        paused = false;
        if (scale < 1.05F) {
            scale = MIN_SCALE;
        }
        return scale > MIN_SCALE;
    }

    public void stop() {
        stopped = true;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
