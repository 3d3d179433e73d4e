/*
 * Holds the image entries of one opening transition and draws them as a frame animation. setRects
 * cuts each entry's start and end rectangles out of the view and frame rectangles according to its
 * edge, and marks as reversed the entries whose strip gets thinner. drawFrame draws every entry at
 * one shared ratio, rotated about a pivot that moves from the start point to the end point.
 * release frees the bitmaps and textures of non-zero-edge entries only.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.gl.GLCanvas;

import java.util.ArrayList;
import java.util.Iterator;

public final class EntryLayout implements FrameAnimation {
    /**
     * Degrees passed to canvas.rotate in drawFrame. At 0, drawFrame skips the save, rotate and
     * restore.
     */
    int rotation;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private RectF viewRect;
    private RectF frameRect;
    /**
     * addEntry inserts at index 0, so the list runs newest first. The entry added first is drawn
     * last, over the others.
     */
    ArrayList entries = new ArrayList();
    private int layoutMode;
    public MediaItem mediaSet;

    public EntryLayout(int mode, MediaItem set) {
        this.layoutMode = mode;
        this.mediaSet = set;
    }

    /**
     * Edge 0 takes the centred square whose side is the shorter side of rect. Edges 1 and 2 take
     * the top and bottom strips, each margin high. Edges 3 and 4 take the left and right strips,
     * each margin wide. Example: a 400x300 rect gives margin 50, so edge 0 spans x 50..350 and
     * edge 3 spans x 0..50. Any other edge gives an empty RectF.
     */
    private static RectF sliceEdge(ImageEntry entry, RectF rect) {
        float width = rect.width();
        float height = rect.height();
        float margin = Math.abs(width - height) / 2.0F;
        int edge = entry.edge;
        RectF slice = new RectF();
        switch (edge) {
            case 0:
                if (width > height) {
                    slice.set(rect.left + margin, rect.top, rect.right - margin, rect.bottom);
                } else {
                    slice.set(rect.left, rect.top + margin, rect.right, rect.bottom - margin);
                }
                break;
            case 1:
                slice.set(rect.left, rect.top, rect.right, rect.top + margin);
                break;
            case 2:
                slice.set(rect.left, rect.bottom - margin, rect.right, rect.bottom);
                break;
            case 3:
                slice.set(rect.left, rect.top, rect.left + margin, rect.bottom);
                break;
            case 4:
                slice.set(rect.right - margin, rect.top, rect.right, rect.bottom);
        }

        return slice;
    }

    public final EntryLayout addEntry(ImageEntry entry) {
        this.entries.add(0, entry);
        return this;
    }

    @Override
    public final void release() {
        Iterator iterator = this.entries.iterator();

        while (true) {
            ImageEntry entry;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                entry = (ImageEntry) iterator.next();
            } while (entry.edge == 0);

            if (entry.bitmap != null) {
                // Clearing the field after returning the bitmap to the pool means a second release
                // does not return it again.
                BitmapPool.getInstance().put(entry.bitmap);
                entry.bitmap = null;
            }

            if (entry.texture != null) {
                entry.texture.recycle();
                entry.texture = null;
            }
        }
    }

    @Override
    public final void setPosition(float fromX, float fromY, float toX, float toY) {
        this.startX = fromX;
        this.endX = toX;
        this.startY = fromY;
        this.endY = toY;
    }

    @Override
    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Grows bounds along the longer axis of the current frame by half the difference of that
     * frame's sides. Example: a 400x300 frame gives margin 50, so horizontal bounds 0..300 become
     * -50..350. frameRect is read and then overwritten in place, so setRects must have run first.
     * The final setRects call re-slices every entry from the new frame.
     */
    @Override
    public final void setBounds(Rect bounds) {
        RectF fit = this.frameRect;
        float width = fit.width();
        float height = fit.height();
        float margin = Math.abs(width - height) / 2.0F;
        if (width > height) {
            fit.set(bounds.left - margin, bounds.top, bounds.right + margin, bounds.bottom);
        } else {
            fit.set(bounds.left, bounds.top - margin, bounds.right, bounds.bottom + margin);
        }

        // The rotation pivot now ends at the new frame's centre.
        this.endX = fit.centerX();
        this.endY = fit.centerY();
        this.setRects(this.viewRect, this.frameRect);
    }

    @Override
    public final void setRects(RectF view, RectF frame) {
        this.viewRect = view;
        this.frameRect = frame;
        Iterator iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            ImageEntry entry = (ImageEntry) iterator.next();
            RectF from = sliceEdge(entry, view);
            RectF to = sliceEdge(entry, frame);
            entry.startRect = from;
            entry.endRect = to;
            boolean isShrinkingWithEdge = false;
            float fromWidth = from.width();
            float fromHeight = from.height();
            float toWidth = to.width();
            float toHeight = to.height();
            // An entry is reversed when its strip gets thinner from view to frame along the axis
            // of its edge. Its progress then runs from 1 down to 0.
            if (toWidth < fromWidth && (entry.edge == 3 || entry.edge == 4)) {
                isShrinkingWithEdge = true;
            } else if (toHeight < fromHeight && (entry.edge == 1 || entry.edge == 2)) {
                isShrinkingWithEdge = true;
            }

            entry.setReversed(isShrinkingWithEdge);
        }

    }

    @Override
    public final void drawFrame(GLCanvas canvas, float ratio) {
        int rotation = this.rotation;
        if (rotation != 0) {
            canvas.save(2);
            // The pivot moves linearly with ratio: at ratio 0 it is the start point, at 1 the end
            // point.
            float centerX = this.startX + (this.endX - this.startX) * ratio;
            float centerY = this.startY + (this.endY - this.startY) * ratio;
            canvas.translate(centerX, centerY);
            canvas.rotate(rotation);
            canvas.translate(-centerX, -centerY);
        }

        Iterator iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            ImageEntry entry = (ImageEntry) iterator.next();
            entry.draw(canvas, ratio);
        }

        if (rotation != 0) {
            canvas.restore();
        }

    }
}
