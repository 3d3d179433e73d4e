package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.util.CancelSignal;

/**
 * Slot renderer of an album grid: each slot shows the item's thumbnail (micro type), with the
 * press and selection marks.
 */
public class AlbumSlotRenderer extends AbstractSlotRenderer {
    /**
     * When set to an item's path (a CacheKey), that item's slot is left empty, e.g. while the item
     * is shown elsewhere; null shows every slot.
     */
    public Object slotFilter;

    public AlbumSlotRenderer(GalleryActivity activity, SlotView slotView, GalleryHost host,
            int placeholderColor) {
        super(activity, slotView, host, placeholderColor);
    }

    @Override
    protected boolean acceptSlot(PhotoItem item) {
        Object filter = slotFilter;
        return filter == null || !filter.equals(item.path);
    }

    @Override
    protected SlotImages loadImages(PhotoItem item, int width, int height, CancelSignal signal) {
        SlotImages images = new SlotImages();
        if (item instanceof MediaItem) {
            images.thumbnail = loadThumbnail((MediaItem) item, width, height, signal);
        }
        return signal.isCancelled() ? null : images;
    }
}
