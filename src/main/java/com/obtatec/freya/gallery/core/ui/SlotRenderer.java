/*
 * Draws the entries of the content source's EntryLayout at ratio 1, so each entry sits at its end
 * rectangle whatever clip or animation rectangles are passed. It reports zero slots and zero
 * flags. recycle asks the source to refresh its data.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.RectF;

import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.gl.GLCanvas;

import java.util.Iterator;

public final class SlotRenderer implements Renderer {
    public ContentSource slotSource;

    public SlotRenderer(ContentSource source) {
        slotSource = source;
    }

    @Override
    public final int getSlotCount() {
        return 0;
    }

    public final void drawEntries(GLCanvas glCanvas) {
        // The cast is unchecked, so getContent must return an EntryLayout or a ClassCastException
        // follows.
        EntryLayout content = (EntryLayout) slotSource.getContent();
        Iterator iterator = content.entries.iterator();

        while (iterator.hasNext()) {
            ImageEntry entry = (ImageEntry) iterator.next();
            entry.draw(glCanvas, 1.0F);
        }

    }

    @Override
    public final void drawClipped(GLCanvas canvas, int left, int top, int right, int bottom) {
        this.drawEntries(canvas);
    }

    @Override
    public final void drawAnimated(GLCanvas canvas, RectF from, RectF to) {
        this.drawEntries(canvas);
    }

    @Override
    public final int getFlags() {
        return 0;
    }

    @Override
    public final void recycle() {
        slotSource.notifyDataChanged();
    }
}
