package com.obtatec.freya.gallery.core.ui;

/**
 * Frame time shared by everything drawn in one frame, so animations of a frame agree.
 */
public final class AnimationTime {
    /**
     * Time of the frame being drawn, in ms of SystemClock.uptimeMillis(); UiHandler sets it
     * before each frame.
     */
    public static volatile long currentTime;

    private AnimationTime() {
    }
}
