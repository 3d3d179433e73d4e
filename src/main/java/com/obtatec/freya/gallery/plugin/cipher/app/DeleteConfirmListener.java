/*
 * Shows whether a confirmed delete should run on one item. When the dialog answers, this selects
 * only that item and runs the stored action through the page's executor. Any answer clears the
 * page's dialog reference.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.content.DialogInterface;

import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.dialog.DialogResultListener;

final class DeleteConfirmListener implements DialogResultListener
{

    private final SafePhotoPage page;
    private final CacheKey item;
    private final int action;

    DeleteConfirmListener(SafePhotoPage safePhotoPage
            , CacheKey item, int id) {
        this.page = safePhotoPage;
        this.item = item;
        action = id;
    }

    @Override
    public final void onResult(int result) {
        // Only the positive button deletes. The selection is cleared first so that the action
        // covers this single item.
        if (result == DialogInterface.BUTTON_POSITIVE) {
            this.page.selectionManager.clearSelection();
            this.page.selectionManager.toggle(item);
            this.page.actionController.executeWithProgress(action, null, null, null);
        }
        // The reference is reset on every answer, so onPause no longer tries to dismiss a dialog
        // that has already closed.
        this.page.deleteDialog = null;
    }
}
