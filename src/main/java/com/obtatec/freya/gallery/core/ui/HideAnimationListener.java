package com.obtatec.freya.gallery.core.ui;

import android.animation.Animator;
import android.view.View;

/**
 * End of the fade-out: head and footer become INVISIBLE, as on the non-animated path. A cancel
 * also ends here, since ValueAnimator.cancel() runs the end callback after the cancel one.
 */
final class HideAnimationListener implements Animator.AnimatorListener {
    private final FreyaActionBar bar;

    HideAnimationListener(FreyaActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        bar.headParentLayout.setVisibility(View.INVISIBLE);
        bar.footerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
