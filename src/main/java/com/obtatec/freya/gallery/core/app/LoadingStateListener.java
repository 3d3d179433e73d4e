/*
 * Installed by OtherAlbumSetPage as the data loader's loadingListener: onResume marks the page as
 * loading and shows the loading title, and onPause clears that state and refreshes selection if
 * selection mode is on.
 */
package com.obtatec.freya.gallery.core.app;

final class LoadingStateListener implements ActivityLifecycle {
    final OtherAlbumSetPage page;
    
    LoadingStateListener(OtherAlbumSetPage albumPage) {
        page = albumPage;
    }

    @Override
    public final void onResume() {
        // onCreate builds the slot view before installing this listener, but the check still
        // guards against a null slot view.
        if (page.slotView != null) {
            page.slotView.setLoading(true);
        }
        page.loading = true;
        page.actionBarHelper.setTitle(page.getSelectedCountText());
    }

    @Override
    public final void onPause() {
        if (page.slotView != null) {
            page.slotView.setLoading(false);
        }
        page.loading = false;
        if (page.selectionManager.inSelectionMode) {
            page.selectionManager.updateSelection();
            page.actionBarHelper.refresh();
        }
    }
}
