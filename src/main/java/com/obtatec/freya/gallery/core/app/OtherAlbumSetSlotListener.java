package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.SlotViewListener;

final class OtherAlbumSetSlotListener extends SlotViewListener {
    final OtherAlbumSetPage page;

    OtherAlbumSetSlotListener(OtherAlbumSetPage albumPage) {
        page = albumPage;
    }

    @Override
    public final void onFocusChanged(int index) {
        page.albumSetAdapter.setFocusedIndex(index);
    }

    @Override
    public final void onFocusVisibilityChanged(boolean hasFocus) {
        // Gaining focus visibility sets index -1; losing it clears focus.
        if (hasFocus) {
            page.albumSetAdapter.setFocusedIndex(-1);
        } else {
            page.albumSetAdapter.clearFocus();
        }
    }

    @Override
    public final boolean onRangeSelected(int firstIndex, int endIndex) {
        return page.selectRange(firstIndex, endIndex);
    }

    @Override
    public final void onItemClicked(int index) {
        OtherAlbumSetPage albumPage = page;
        // Clicks are ignored while the page is not resumed.
        if (albumPage.resumed) {
            // In selection mode a click toggles the item instead of opening it.
            if (albumPage.selectionManager.selectionMode) {
                PhotoItem item = page.dataLoader.getItem(index);
                if (item != null) {
                    page.selectionManager.toggleSelection(item.path);
                    page.slotView.invalidateView();
                }           
            } else {
                // The focus is set and then cleared so the clicked slot's focus state is reset
                // before leaving.
                page.albumSetAdapter.setFocusedIndex(index);
                page.albumSetAdapter.clearFocus();
                // open the clicked album after a short delay
                page.handler.sendMessageDelayed(page.handler.obtainMessage(
                        1, index, 0), 60L);
            }
        }
    }

    @Override
    public final void onVisibleRangeChanged(int firstIndex, int endIndex) {
        page.scrollBar.scrollToRange(firstIndex, endIndex, false);
    }

    @Override
    public final void onItemLongClicked(int index) {
        // A long click toggles selection without checking resumed or selection mode.
        PhotoItem item = page.dataLoader.getItem(index);
        if (item != null) {
            page.selectionManager.selectPending = true;
            page.selectionManager.toggleSelection(item.path);
            page.slotView.invalidateView();
        }
    }
}
