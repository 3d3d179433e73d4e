package com.obtatec.freya.gallery.core.ui;

import android.animation.Animator;

/**
 * End of the fade-in: whether it ran out or was cancelled, head and footer end fully opaque.
 */
final class ShowAnimationListener implements Animator.AnimatorListener {
    private final FreyaActionBar bar;

    ShowAnimationListener(FreyaActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setOpaque();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        setOpaque();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    private void setOpaque() {
        bar.headParentLayout.setAlpha(1f);
        bar.footerLayout.setAlpha(1f);
    }
}
