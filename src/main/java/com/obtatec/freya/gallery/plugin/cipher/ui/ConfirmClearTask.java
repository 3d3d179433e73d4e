/*
 * Runnable that clears the pattern on its ConfirmLockPatternView by calling resetPattern.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

final class ConfirmClearTask implements Runnable {
    final ConfirmLockPatternView view;

    ConfirmClearTask(ConfirmLockPatternView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.resetPattern();
    }
}
