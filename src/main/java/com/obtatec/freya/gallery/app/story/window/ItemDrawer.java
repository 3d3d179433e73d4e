package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

/**
 * Draws the item slots of the story grid. The grid tells it the number of items and the range in
 * view, and calls prepareDrawing once per frame before renderSlot for each slot in view.
 */
public interface ItemDrawer {
    /** Called once per frame before the slots are drawn. */
    void prepareDrawing();

    /**
     * Draws item index into (0, 0, width, height); the result has bit 0x2 set when the slot
     * animates and wants another frame.
     */
    int renderSlot(GLCanvas canvas, int index, int width, int height);

    /** Items start..end-1 are in view. */
    void setActiveWindow(int start, int end);

    /** The grid holds this many items. */
    void setSlotCount(int total);
}
