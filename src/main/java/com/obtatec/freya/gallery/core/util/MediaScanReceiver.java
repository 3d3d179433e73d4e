package com.obtatec.freya.gallery.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayDeque;

/**
 * Waits for the media scan started after a folder rename. The files to scan (their old and new
 * paths) are asked for one after the other: each request is an ordered MEDIA_SCANNER_SCAN_FILE
 * broadcast whose result comes back here once the scanner has taken it, and then the next is sent.
 * When none is left, or when a scanner reports MEDIA_SCANNER_FINISHED, it unregisters itself,
 * closes the task's progress dialog and ends the data manager's refreshing state, so the albums
 * reload with the new folder.
 */
public class MediaScanReceiver extends BroadcastReceiver {

    private final RenameTask task;
    /** file: Uris still to be scanned, in order. */
    public final ArrayDeque<Uri> pending = new ArrayDeque<Uri>();

    public MediaScanReceiver(RenameTask task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
            scanNext();
            return;
        }
        if (!Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
            return;
        }
        finish();
    }

    /** Asks the scanner for the next pending file; with none left the wait ends. */
    public void scanNext() {
        Uri next = pending.poll();
        if (next == null) {
            finish();
            return;
        }
        task.activity.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, next),
                null, this, null, 0, null, null);
    }

    private void finish() {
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
