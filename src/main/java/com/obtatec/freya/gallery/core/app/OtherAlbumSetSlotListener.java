/*
 * Turns slot view gestures into page actions. Presses drive the renderer's pressed highlight. In
 * selection mode taps toggle selection, and outside it taps post a delayed open message to the
 * page handler. Long taps toggle selection and keep selection mode on, range selection is passed
 * to the page, and visible-range changes move the scroll bar.
 */
package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.SlotGestureListener;

final class OtherAlbumSetSlotListener extends SlotGestureListener {
    final OtherAlbumSetPage page;

    OtherAlbumSetSlotListener(OtherAlbumSetPage albumPage) {
        page = albumPage;
    }

    @Override
    public final void onDown(int index) {
        page.albumSetAdapter.setPressedIndex(index);
    }

    @Override
    public final void onUp(boolean hasFocus) {
        // With focus the highlight is cleared outright; otherwise the renderer handles the release
        // through setPressedUp.
        if (hasFocus) {
            page.albumSetAdapter.setPressedIndex(-1);
        } else {
            page.albumSetAdapter.setPressedUp();
        }
    }

    @Override
    public final boolean onRangeSelected(int firstIndex, int endIndex) {
        return page.selectRange(firstIndex, endIndex);
    }

    @Override
    public final void onSingleTapUp(int index) {
        OtherAlbumSetPage albumPage = page;
        // Taps are ignored while the page is paused.
        if (albumPage.resumed) {
            if (albumPage.selectionManager.inSelectionMode) {
                // In selection mode a tap toggles the album instead of opening it.
                PhotoItem item = page.dataLoader.getItem(index);
                if (item != null) {
                    page.selectionManager.toggle(item.path);
                    page.slotView.invalidate();
                }           
            } else {
                // Shows press feedback, then posts message 1 with the index in arg1, which
                // DetailTransitionHandler handles after 60 ms.
                page.albumSetAdapter.setPressedIndex(index);
                page.albumSetAdapter.setPressedUp();
                // open the clicked album after a short delay
                page.handler.sendMessageDelayed(page.handler.obtainMessage(
                        1, index, 0), 60L);
            }
        }
    }

    @Override
    public final void onVisibleRangeChanged(int firstIndex, int endIndex) {
        page.scrollBar.setPosition(firstIndex, endIndex, false);
    }

    @Override
    public final void onLongTap(int index) {
        // Long tap has no resumed check; it turns selection mode on and toggles the album.
        PhotoItem item = page.dataLoader.getItem(index);
        if (item != null) {
            page.selectionManager.keepSelectionMode = true;
            page.selectionManager.toggle(item.path);
            page.slotView.invalidate();
        }
    }
}
