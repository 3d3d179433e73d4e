/*
 * Passes grid events to a ConfirmLockPatternView. Starting or clearing a pattern cancels its
 * pending clearRunnable. A finished pattern is checked and reported as true; on a mismatch it is
 * shown as Wrong, passed to onWrongPattern and reported as false.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import java.util.List;

final class ConfirmPatternListener implements PatternListener {
    final ConfirmLockPatternView view;

    ConfirmPatternListener(ConfirmLockPatternView view) {
        this.view = view;
    }

    @Override
    public final void onPatternStart() {
        view.removeCallbacks(view.clearRunnable);
    }

    @Override
    public final void onPatternDetected(List pattern) {
        if (view.checkPattern(pattern)) {
            view.notifyResult(true);
        } else {
            view.setDisplayMode(DisplayMode.Wrong);
            view.onWrongPattern();
            view.notifyResult(false);
        }
    }

    @Override
    public final void onPatternCleared() {
        view.removeCallbacks(view.clearRunnable);
    }
}
