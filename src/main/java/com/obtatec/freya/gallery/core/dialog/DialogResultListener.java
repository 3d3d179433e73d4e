package com.obtatec.freya.gallery.core.dialog;

/**
 * Result of a dialog. MessageDialog and ConfirmDialog pass DialogInterface.BUTTON_POSITIVE (-1)
 * or BUTTON_NEGATIVE (-2, also for back/cancel); InputDialog passes InputDialog.RESULT_OK (2)
 * for the positive button.
 */
public interface DialogResultListener {
    void onResult(int which);
}
