/*
 * Feeds a timed animation's progress into its ImageEntry. The value runs from 0 to 1, or from 1 to
 * 0 when the entry is reversed.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.anim.TimedAnimation;

final class EntryAnimation extends TimedAnimation {
    final ImageEntry owner;

    EntryAnimation(ImageEntry entry) {
        owner = entry;
    }

    @Override
    protected final void applyProgress(float progress) {
        owner.progress = owner.reversed ? 1.0F - progress : progress;
    }
}
