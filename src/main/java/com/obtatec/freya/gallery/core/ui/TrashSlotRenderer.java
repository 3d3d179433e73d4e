/*
 * Loads, for each trash slot, a thumbnail and a label bitmap built from the item's trash time, and
 * draws that label over the slot along its bottom edge. A size job cancelled during loading yields
 * no images.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;

import com.obtatec.freya.gallery.app.trash.media.TrashMediaItem;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.TrashConfig;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.util.CancelSignal;

/**
 * Slot renderer of the trash grid: each item's thumbnail with its hourglass "N days left" label
 * (TrashLabelRenderer) along the bottom of the slot.
 */
public class TrashSlotRenderer extends AlbumSlotRenderer {
    private final TrashLabelStyle labelStyle;

    public TrashSlotRenderer(GalleryActivity activity, SlotView slotView, GalleryHost host,
            TrashConfig config) {
        super(activity, slotView, host, config.placeholderColor);
        labelStyle = new TrashLabelStyle(activity, config.trashLabel);
    }

    @Override
    protected SlotImages loadImages(PhotoItem item, int width, int height, CancelSignal signal) {
        SlotImages images = new SlotImages();
        // Items that are not MediaItem get no thumbnail.
        if (item instanceof MediaItem) {
            images.thumbnail = loadThumbnail((MediaItem) item, width, height, signal);
        }
        // Only trash items get a label, and only if loading has not been cancelled yet.
        if (item instanceof TrashMediaItem && !signal.isCancelled()) {
            // The label spans the slot; every slot of the grid has the same width.
            labelStyle.setWidth(width);
            images.label = (Bitmap) new TrashLabelRenderer(labelStyle,
                    ((TrashMediaItem) item).getTrashTime()).run(signal);
        }
        // A cancel that came during loading recycles the thumbnail and returns null rather than a
        // partial result.
        if (signal.isCancelled()) {
            if (images.thumbnail != null) {
                images.thumbnail.recycle();
            }
            return null;
        }
        return images;
    }

    @Override
    protected void drawOverlay(GLCanvas canvas, PhotoItem item, BitmapTexture label, int width,
            int height) {
        if (label != null) {
            // Stretched to the slot width at its own height and placed at the bottom: a slot 200
            // high with a label 40 high draws it from y 160.
            label.draw(canvas, 0, height - label.getHeight(), width, label.getHeight());
        }
    }
}
