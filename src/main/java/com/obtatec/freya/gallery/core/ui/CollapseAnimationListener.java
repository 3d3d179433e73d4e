package com.obtatec.freya.gallery.core.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the footer's slide down: the "more" item shows its closed icon and the list is hidden.
 */
final class CollapseAnimationListener implements Animation.AnimationListener {
    private final FreyaActionBar bar;

    CollapseAnimationListener(FreyaActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bar.updateMoreIcon(false);
        bar.listScroll.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
