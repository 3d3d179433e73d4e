/*
 * Draws the renderer's entries each frame until onStart. onStart recycles the renderer once and
 * drops it, so later draws do nothing.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

import java.util.ArrayList;

public final class SlotRendererHolder implements DrawCallback {

  private SlotRenderer renderer;

  public SlotRendererHolder(SlotRenderer renderer) {
    this.renderer = renderer;
  }

  @Override
  public final void onStart() {
    if (this.renderer != null) {
      this.renderer.recycle();
      this.renderer = null;
    }

  }

  @Override
  public final void onDraw(GLCanvas canvas, float x, float y, float w, float h) {
    if (this.renderer != null) {
      this.renderer.drawEntries(canvas);
    }
  }

  /**
   * An entry counts as animating when its texture is missing or not ready, since draw skips it
   * until then, or when its reveal is running. An empty layout yields false.
   */
  public final boolean isAnimating() {
    EntryLayout entrySet = (EntryLayout) this.renderer.slotSource.getContent();
    boolean animating = false;
    for (ImageEntry entry : (ArrayList<ImageEntry>) entrySet.entries) {
      if (entry.texture != null && entry.texture.isReady()) {
        animating |= entry.animation != null && entry.animation.isRunning();
      } else {
        animating = true;
      }
    }
    return animating;
  }
}
