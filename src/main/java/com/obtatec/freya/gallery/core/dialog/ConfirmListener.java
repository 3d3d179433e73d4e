package com.obtatec.freya.gallery.core.dialog;

/**
 * Told when the positive button of an OptionDialog is pressed.
 */
public interface ConfirmListener {
    void onConfirm();
}
