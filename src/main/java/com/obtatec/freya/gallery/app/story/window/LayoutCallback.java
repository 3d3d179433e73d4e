package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

/**
 * Callbacks for measuring an item and for reporting slot, range and item changes.
 */
public abstract interface LayoutCallback
{
  public abstract int measureItem(GLCanvas paramGLCanvas, int paramInt1, int paramInt2, int paramInt3);

  public abstract void onSlotChanged(int paramInt);

  public abstract void onRangeChanged(int paramInt1, int paramInt2);

  public abstract void onItemUpdated(int paramInt);
}
