/*
 * Handles the new-folder dialog's result. An OK result submits a CreateFolderTask to the
 * activity's thread pool with the dialog's text as the folder name, and any other result does
 * nothing.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import com.obtatec.freya.gallery.core.dialog.DialogResultListener;
import com.obtatec.freya.gallery.core.dialog.InputDialog;

 final class NewFolderDialogListener implements DialogResultListener {
    final FolderPickerPage owner;
    final InputDialog dialog;

    NewFolderDialogListener(final FolderPickerPage owner, final InputDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(final int which) {
        if (which == InputDialog.RESULT_OK) {
            // The dialog text is used as given, and the folder is created on a pool thread rather
            // than on the UI thread.
            owner.activity.getThreadPool().submit(new CreateFolderTask(owner, this.dialog.getText()), null);
        }
    }
}
