/*
 * Handles the update dialog. Only the positive button acts: it puts the owner in the downloading
 * state, shows its progress dialog and starts the download.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.content.DialogInterface;

import com.obtatec.appupgrade.common.UpdateState;
import com.obtatec.freya.gallery.core.dialog.DialogResultListener;

final class SettingDownloadDialogListener implements DialogResultListener {
    final SettingActivity owner;

    SettingDownloadDialogListener(SettingActivity activity) {
        owner = activity;
    }

    @Override
    public final void onResult(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The state is set first, so a network error during the download closes the download
            // dialog.
            owner.updateState = UpdateState.DOWNLOADING;
            SettingActivity.showDownloadDialog(owner);
            // The work from updateManager.getDownloadRunnable() runs on a new thread, off the caller's thread.
            new Thread(owner.updateManager.getDownloadRunnable()).start();
        }
    }
}
