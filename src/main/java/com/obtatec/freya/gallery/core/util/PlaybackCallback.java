package com.obtatec.freya.gallery.core.util;

/**
 * Playback events of a GIF decoder.
 */
public interface PlaybackCallback {

    void stop();

    void setFrame(int frame);

    void setDelay(int delay);

    void setLoopCount(int loopCount);
}
