/*
 * Turns gestures on the picker's slots into feedback and selection. A press highlights the slot,
 * release clears or confirms the highlight, and a single tap or long tap selects the slot's folder
 * through notifyItemChanged.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import com.obtatec.freya.gallery.core.ui.SlotGestureListener;

final class FolderListener extends SlotGestureListener {
    final FolderPickerPage owner;

    FolderListener(final FolderPickerPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onDown(final int slotIndex) {
        owner.presenter.setPressedIndex(slotIndex);
    }

    @Override
    public final void onUp(final boolean cancelled) {
        if (cancelled) {
            // An index of -1 clears the pressed highlight when the gesture is cancelled.
            owner.presenter.setPressedIndex(-1);
        } else {
            owner.presenter.setPressedUp();
        }
    }

    @Override
    public final void onSingleTapUp(final int slotIndex) {
        // Single and long taps both select the slot's folder.
        owner.notifyItemChanged(slotIndex);
    }

    @Override
    public final void onLongTap(final int slotIndex) {
        owner.notifyItemChanged(slotIndex);
    }
}
