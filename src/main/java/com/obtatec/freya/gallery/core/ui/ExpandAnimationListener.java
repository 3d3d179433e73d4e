package com.obtatec.freya.gallery.core.ui;

import android.view.animation.Animation;

/**
 * End of the footer's slide up: the "more" item shows its open icon.
 */
final class ExpandAnimationListener implements Animation.AnimationListener {
    private final FreyaActionBar bar;

    ExpandAnimationListener(FreyaActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bar.updateMoreIcon(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
