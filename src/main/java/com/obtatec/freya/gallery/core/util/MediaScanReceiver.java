package com.obtatec.freya.gallery.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for the media scan started after a folder rename. When the scanner reports it has
 * finished, it unregisters itself, closes the task's progress dialog and ends the data manager's
 * refreshing state, so the albums reload with the new folder.
 */
public class MediaScanReceiver extends BroadcastReceiver {

    private final RenameTask task;

    public MediaScanReceiver(RenameTask task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            return;
        }
        try {
            task.activity.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        if (task.receiver == this) {
            task.receiver = null;
        }
        task.dismissProgress();
        task.activity.getDataManager().setRefreshing(false);
    }
}
