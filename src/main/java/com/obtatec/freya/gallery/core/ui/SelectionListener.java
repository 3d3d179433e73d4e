package com.obtatec.freya.gallery.core.ui;

/**
 * Callbacks of a {@link GalleryHost}.
 */
public interface SelectionListener {
    /**
     * The mode changed: 1 entered selection mode, 2 left it, 3 everything was selected, 4 the
     * selection was cleared.
     */
    void onSelectionModeChange(int mode);

    /** An item was selected or unselected. */
    void onSelectionChange();
}
