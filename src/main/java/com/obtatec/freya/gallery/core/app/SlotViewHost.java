/*
 * Declares a callback setter, a lookup of a slot's rectangle by index, and scrolling to an index.
 */
package com.obtatec.freya.gallery.core.app;

import android.graphics.Rect;

public interface SlotViewHost {

    void setCallback(ContentSource source);

    Rect getSlotRect(int index);

    void setScrollPosition(int index);
}
