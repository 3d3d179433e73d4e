/*
 * Runnable that SetPatternLockView posts with a delay; when run, it resets that view's pattern
 * grid.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

final class ResetPatternRunnable implements Runnable {
    final SetPatternLockView patternLockView;

    ResetPatternRunnable(SetPatternLockView patternView) {
        patternLockView = patternView;
    }

    @Override
    public final void run() {
        patternLockView.patternView.resetPattern();
    }
}
