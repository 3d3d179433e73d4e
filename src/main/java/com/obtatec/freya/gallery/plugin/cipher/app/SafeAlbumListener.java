/*
 * Turns touch events on the safe album grid into pressed-state feedback, selection toggles and
 * delayed item openings. It works directly on SafeAlbumPage's slot renderer, selection manager,
 * data loader and range selector.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.SlotGestureListener;

final class SafeAlbumListener extends SlotGestureListener {

    final SafeAlbumPage page;

    SafeAlbumListener(SafeAlbumPage page) {
        super();
        this.page = page;
    }

    @Override
    public void onDown(int slotIndex) {
        this.page.slotRenderer.setPressedIndex(slotIndex);
    }

    @Override
    public void onUp(boolean bottomPanel) {
        if (bottomPanel) {
            // The press highlight is cleared with -1 when the gesture ends over the bottom panel;
            // otherwise the press is released normally.
            this.page.slotRenderer.setPressedIndex(-1);
        } else {
            this.page.slotRenderer.setPressedUp();
        }
    }

    @Override
    public boolean onRangeSelected(int startSlotIndex, int endSlotIndex) {
        SafeAlbumPage albumPage = this.page;
        // The range is inclusive, so slots 3 to 5 toggle three items; slots with no loaded item
        // are skipped.
        for (int i = startSlotIndex; i <= endSlotIndex; i += 1) {
            PhotoItem item = albumPage.dataLoader.get(i);
            if (item != null) {
                albumPage.selectionManager.keepSelectionMode = true;
                albumPage.selectionManager.toggle(item.path);
            }
        }
        // The grid is redrawn once after the whole range instead of once per slot.
        albumPage.albumView.invalidate();
        return true;
    }

    @Override
    public void onSingleTapUp(int slotIndex) {
        // Taps are ignored while the page is paused.
        if (this.page.active) {
            if (this.page.selectionManager.inSelectionMode) {
                // In selection mode a tap toggles the item instead of opening it.
                PhotoItem mediaItem = this.page.dataLoader.get(slotIndex);
                if (mediaItem != null) {
                    this.page.selectionManager.toggle(mediaItem.path);
                    this.page.albumView.invalidate();
                }
            } else {
                this.page.slotRenderer.setPressedIndex(slotIndex);
                this.page.slotRenderer.setPressedUp();

                // open the item after a short delay
                this.page.delayHandler.sendMessageDelayed(this.page.delayHandler.obtainMessage(0, slotIndex, 0), 60);
            }
        }
    }

    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        // Keeps the scroll bar in step with the visible slots without animating it.
        this.page.rangeSelector.setPosition(visibleStart, visibleEnd, false);
    }

    @Override
    public void onLongTap(int slotIndex) {
        PhotoItem item = page.dataLoader.get(slotIndex);
        if (item != null) {
            // A long tap toggles the item like a tap in selection mode, and keepSelectionMode is
            // set before toggling.
            page.selectionManager.keepSelectionMode = true;
            page.selectionManager.toggle(item.path);
            page.albumView.invalidate();
        }
    }
}
