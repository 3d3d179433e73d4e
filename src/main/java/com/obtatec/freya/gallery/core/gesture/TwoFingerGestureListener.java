package com.obtatec.freya.gallery.core.gesture;

/**
 * Told when a two-finger gesture tracked by a {@link TwoFingerGestureDetector} starts and ends.
 */
public interface TwoFingerGestureListener {

    /** A second finger went down: the midpoint of the two is tracked from now on. */
    void onTwoFingerGestureStart();

    /** A finger went up (or the gesture was cancelled); the detector holds the start and end midpoints. */
    void onTwoFingerGestureEnd(TwoFingerGestureDetector detector);
}
