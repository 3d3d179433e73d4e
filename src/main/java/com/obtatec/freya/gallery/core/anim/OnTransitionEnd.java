package com.obtatec.freya.gallery.core.anim;

/**
 * Fired when a transition ends, or when it is cancelled while running.
 */
public interface OnTransitionEnd {
	void onTransitionEnd();
}
