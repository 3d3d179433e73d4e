/*
 * Turns callbacks from the upgrade library into SettingActivity state, dialogs and toasts. A check
 * closes the checking dialog and moves updateState to INITIAL or READY_TO_DOWNLOAD. A finished
 * download moves it to DOWNLOAD_COMPLETE and opens the install dialog, and progress updates the
 * download dialog. Each listed error closes the dialog its failure ends and shows a message;
 * unlisted events and errors are ignored.
 */
package com.obtatec.freya.gallery.app.story.page;

import com.obtatec.appupgrade.common.UpdateState;
import com.obtatec.appupgrade.common.UpgradeListener;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog;

final class SettingUpgradeListener implements UpgradeListener {
    final SettingActivity owner;

    SettingUpgradeListener(SettingActivity activity) {
        owner = activity;
    }

    @Override
    public final void onUpgradeEvent(int action) {
        switch (action) {
            case EVENT_NO_NEW_VERSION:
                owner.dismissCheckingDialog();
                owner.updateState = UpdateState.INITIAL;
                owner.showToast(
                        R.string.no_version);
                break;
            case EVENT_NEW_VERSION:
                owner.dismissCheckingDialog();
                owner.updateState = UpdateState.READY_TO_DOWNLOAD;
                SettingActivity.showUpdateDialog(owner);
                break;
            case EVENT_DOWNLOADED:
                owner.updateState = UpdateState.DOWNLOAD_COMPLETE;
                // Both dialogs are dismissed, whichever one is showing, before the install dialog
                // opens.
                owner.dismissCheckingDialog();
                owner.dismissDownloadDialog();
                SettingActivity.showInstallDialog(owner);
                break;
        }
    }

    @Override
    public final void onProgress(int total, int result) {
        // Progress can arrive when no download dialog is showing, and it is then dropped.
        if (owner.downloadDialog != null) {
            ProgressDialog dialog = owner.downloadDialog;
            int percent = SettingActivity.toPercent(result, total);
            dialog.progressBar.setProgress(percent);
            // The text uses the value read back from the bar, so it shows whatever the bar holds
            // after setProgress. "%3d%%" pads to three characters: 7 becomes "  7%" and 100
            // becomes "100%".
            int progress = dialog.progressBar.getProgress();
            int max = dialog.progressBar.getMax();
            dialog.progressText.setText(String.format("%3d%%", progress, max));
        }
    }

    @Override
    public final void onError(int error) {
        switch (error) {
            case ERROR_NO_SDCARD:
                owner.dismissDownloadDialog();
                owner.showToast(
                        R.string.no_sdcard);
                break;
            // This error, ERROR_BUSY and ERROR_FILE_NOT_FOUND leave the download dialog open and
            // only show a toast.
            case ERROR_LOCAL_VERIFY:
                owner.showToast(
                        R.string.local_file_verify_failed);
                break;
            // 103 takes the same branch as ERROR_DOWNLOAD_SERVER.
            case 103:
            case ERROR_DOWNLOAD_SERVER:
                owner.dismissDownloadDialog();
                owner.showToast(
                        R.string.server_error);
                break;
            case ERROR_LOW_MEMORY:
                owner.dismissDownloadDialog();
                owner.showToast(
                        R.string.low_memory);
                break;
            case ERROR_BUSY:
                owner.showToast(
                        R.string.upgrading);
                break;
            case ERROR_NO_SPACE:
            case ERROR_WRITE:
                owner.dismissDownloadDialog();
                owner.showToast(R.string.no_space);
                break;
            case ERROR_FILE_NOT_FOUND:
                owner.showToast(
                        R.string.file_not_found);
                break;
            case ERROR_NETWORK:
                // A network error closes the dialog that matches the current phase; in any other
                // state only the toast appears.
                if (owner.updateState == UpdateState.CHECKING) {
                    owner.dismissCheckingDialog();
                } else if (owner.updateState == UpdateState.DOWNLOADING) {
                    owner.dismissDownloadDialog();
                }
                owner.showToast(
                        R.string.network_error);
                break;
            case ERROR_VERIFY:
                owner.dismissDownloadDialog();
                owner.showToast(
                        R.string.verify_failed);
                break;
        }
    }
}
