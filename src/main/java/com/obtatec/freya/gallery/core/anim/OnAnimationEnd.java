package com.obtatec.freya.gallery.core.anim;

/**
 * Single callback for the end of an animation.
 */
public interface OnAnimationEnd {
    void onAnimationEnd();
}
