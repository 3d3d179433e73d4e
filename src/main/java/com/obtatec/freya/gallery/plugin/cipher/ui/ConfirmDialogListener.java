/*
 * Handles the result of the delete confirmation dialog for a SelectionModeController. On the
 * positive button it runs the stored action through the controller's ActionExecutor, with the
 * ProgressWakeLock as the progress listener.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.content.DialogInterface;

import com.obtatec.freya.gallery.core.dialog.DialogResultListener;

final class ConfirmDialogListener implements DialogResultListener {
    final SelectionModeController selectionHolder;
	final int actionId ;

	ConfirmDialogListener(SelectionModeController selectionController, int actionId) {
        selectionHolder = selectionController;
        this.actionId = actionId;
    }

	@Override
	public final void onResult(int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
        	selectionHolder.actionExecutor.executeWithProgress(actionId, null, null, selectionHolder.wakeLock);
        }
        // Runs on every result, so the controller drops the dialog whichever button closed it.
        selectionHolder.deleteDialog = null;
    }
}
