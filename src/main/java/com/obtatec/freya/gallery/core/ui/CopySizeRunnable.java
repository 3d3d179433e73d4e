package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.plugin.folderops.CopyAction;

import java.util.ArrayList;

/**
 * Runs on the UI thread with the result of a CopySizeJob. For action_copy it starts a CopyAction
 * over the selected items with their total size as the space the target must have, after
 * leaving the selection mode as the other selection actions do. Nothing happens when the job was
 * cancelled or nothing is selected.
 */
final class CopySizeRunnable implements Runnable {
    final CopySizeJob job;
    final CancelSignal signal;
    final ArrayList<CacheKey> selected;
    final long totalSize;

    CopySizeRunnable(CopySizeJob job, CancelSignal signal, ArrayList<CacheKey> selected, long totalSize) {
        this.job = job;
        this.signal = signal;
        this.selected = selected;
        this.totalSize = totalSize;
    }

    @Override
    public void run() {
        if (signal.isCancelled() || selected == null || selected.isEmpty()) {
            return;
        }
        SelectionMenu menu = job.menu;
        // Left first, so the page gives back its own bar before the folder picker takes it.
        UiHandler root = menu.source.uiHandler;
        root.lock();
        try {
            menu.selection.leaveSelectionMode();
        } finally {
            root.unlock();
        }
        if (job.actionId == R.id.action_copy) {
            CopyAction copyAction = new CopyAction(menu.source);
            copyAction.requiredSpace = totalSize;
            copyAction.onItems(selected);
        }
    }
}
