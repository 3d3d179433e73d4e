package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

/**
 * Callbacks for drawing a title and for reporting slot, range and item count changes.
 */
public abstract interface LayoutCallback
{
  public abstract int drawTitle(GLCanvas canvas, int index, int width, int height);

  public abstract void onSlotChanged(int index);

  public abstract void onRangeChanged(int start, int end);

  public abstract void onItemCountChanged(int count);
}
