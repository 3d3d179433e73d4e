/*
 * Relays playback commands (stop, frame index, delay and loop count) unchanged to the container's
 * controller, adding no checks of its own. The byte-taking constructor ignores its argument and
 * delegates to the private one.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.util.PlaybackCallback;

final class ParentCallbackAdapter implements PlaybackCallback {

    final GifContainer container;

    private ParentCallbackAdapter(GifContainer gifContainer) {
        container = gifContainer;
    }

    ParentCallbackAdapter(GifContainer gifContainer, byte unused) {
        this(gifContainer);
    }

    @Override
    public final void stop() {
        container.controller.stop();
    }

    @Override
    public final void setFrame(int frame) {
        container.controller.setFrame(frame);
    }

    @Override
    public final void setDelay(int delay) {
        container.controller.setDelay(delay);
    }

    @Override
    public final void setLoopCount(int loopCount) {
        container.controller.setLoopCount(loopCount);
    }
}
