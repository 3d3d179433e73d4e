package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.content.DialogInterface;

import com.obtatec.freya.gallery.core.dialog.DialogResultListener;

/**
 * Answer to "save your changes?" on back: the positive button saves, anything else (drop, or
 * cancelling the dialog) leaves without saving.
 */
final class SaveDialogListener implements DialogResultListener {
    private final TuYaActivity activity;

    SaveDialogListener(TuYaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.saveImage();
        } else {
            activity.finish();
        }
    }
}
