package com.obtatec.freya.gallery.core.ui;

import android.animation.ValueAnimator;

/**
 * Fade-out step of FreyaActionBar.hideFooter: head and footer take the animated alpha (1 to 0).
 */
final class HideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FreyaActionBar bar;

    HideUpdateListener(FreyaActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = ((Float) animation.getAnimatedValue()).floatValue();
        bar.headParentLayout.setAlpha(alpha);
        bar.footerLayout.setAlpha(alpha);
    }
}
