/*
 * Runs as a pool job. It asks the menu's selection for its selected keys. For the copy action
 * only, it looks each key up in the source's data manager and adds up the item sizes. It then
 * hands the keys, the total and the cancel signal to a CopySizeRunnable, which runs on the menu's
 * handler thread.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.StateLock;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Copy sums the sizes of the selected items. Other actions post a total of 0. The result is posted
 * to the menu's handler.
 */
final class CopySizeJob implements Job {
    final SelectionMenu menu;
    final int actionId;

    CopySizeJob(SelectionMenu menu, int actionId) {
        this.menu = menu;
        this.actionId = actionId;
    }

    @Override
    public final Object run(CancelSignal cancelSignal) {
        ArrayList<CacheKey> selected = menu.selection.getSelected(true, Integer.MAX_VALUE);
        long totalSize = 0L;
        if (actionId == R.id.action_copy) {
            StateLock dataManager = menu.source.getDataManager();

            CacheKey next;
            // The size is added in the update clause, so each key read in the body is counted once
            // before hasNext is checked again. An empty selection leaves the total at 0. Every
            // looked-up object is cast to MediaItem.
            for (Iterator iter = selected.iterator(); iter.hasNext(); totalSize += ((MediaItem) dataManager.getMediaObject(next)).getSize()) {
                next = (CacheKey) iter.next();
            }
        }

        menu.handler.post(new CopySizeRunnable(this, cancelSignal, selected, totalSize));
        return null;
    }
}
