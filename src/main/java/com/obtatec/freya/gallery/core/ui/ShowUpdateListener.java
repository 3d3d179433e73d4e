package com.obtatec.freya.gallery.core.ui;

import android.animation.ValueAnimator;

/**
 * Fade-in step of FreyaActionBar.showFooter: head and footer take the animated alpha (0 to 1).
 */
final class ShowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FreyaActionBar bar;

    ShowUpdateListener(FreyaActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = ((Float) animation.getAnimatedValue()).floatValue();
        bar.headParentLayout.setAlpha(alpha);
        bar.footerLayout.setAlpha(alpha);
    }
}
