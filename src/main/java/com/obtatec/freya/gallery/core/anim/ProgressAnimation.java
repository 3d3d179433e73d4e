/*
 * Connects the timer to a TransitionView: each step stores its progress in owner.progress, which
 * render then passes to drawFrame.
 */
package com.obtatec.freya.gallery.core.anim;

final class ProgressAnimation extends TimedAnimation {
	final TransitionView owner;

	ProgressAnimation(TransitionView owner) {
		this.owner = owner;
	}

	@Override
	protected final void applyProgress(float progress) {
		owner.progress = progress;
	}

}
