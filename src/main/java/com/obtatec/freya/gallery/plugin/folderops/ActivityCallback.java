/*
 * Keeps the folder picker's slot view in step with the album loader, to which it is attached as
 * the loading listener. onResume turns the slot view's loading state on, and onPause turns it off
 * and detaches this object from the loader. Each call checks for null first.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;

 final class ActivityCallback implements ActivityLifecycle {
    /**
     * The picker page whose slot view and loader this callback touches.
     */
    final FolderPickerPage owner;

    ActivityCallback(final FolderPickerPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onResume() {
        if (owner.slotView != null) {
            owner.slotView.setLoading(true);
        }
    }

    @Override
    public final void onPause() {
        // The slot view is null until the page's onCreate has built it.
        if (owner.slotView != null) {
            owner.slotView.setLoading(false);
        }
        if (owner.dataSet != null) {
            // Clearing the reference stops later loader callbacks from reaching this page.
            owner.dataSet.loadingListener = null;
        }
    }
}
