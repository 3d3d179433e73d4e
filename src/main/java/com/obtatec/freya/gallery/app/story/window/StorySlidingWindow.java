package com.obtatec.freya.gallery.app.story.window;

import android.graphics.Bitmap;

import com.obtatec.freya.gallery.app.story.data.ItemLoadedListener;
import com.obtatec.freya.gallery.app.story.data.StoryDataCache;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.ui.AbstractSlotRenderer;
import com.obtatec.freya.gallery.core.ui.UiHandler;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.util.TaskFuture;

/**
 * Thumbnails of the story items in view. The grid names the items in view (setContentWindow);
 * the window passes the range on to the StoryDataCache, which loads the items, and decodes the
 * thumbnail of each loaded item on the thread pool. Index i lives in entry i % CACHE_SIZE, so the
 * range may span at most CACHE_SIZE items. While inactive (page left) it holds nothing. Used
 * under the root's lock; decoded thumbnails are handed over under it.
 */
public final class StorySlidingWindow implements ItemLoadedListener {
    private static final int CACHE_SIZE = 128;
    private static final int MIN_THUMBNAIL_SIZE = 64;
    private static final int MAX_THUMBNAIL_SIZE = 512;
    private static final int DEFAULT_THUMBNAIL_SIZE = 200;

    /** One item in view and its thumbnail (null until decoded). */
    public static final class Entry implements Job, FutureListener {
        public MediaItem item;
        public BitmapTexture texture;
        long version = -1L;
        TaskFuture future;
        private int size;
        private StorySlidingWindow owner;

        @Override
        public Object run(CancelSignal signal) {
            return item == null ? null : AbstractSlotRenderer.loadThumbnail(item, size, size, signal);
        }

        @Override
        public void onFutureDone(TaskFuture f) {
            Bitmap bitmap = (Bitmap) f.get();
            StorySlidingWindow window = owner;
            UiHandler root = window.activity.uiHandler;
            root.lock();
            try {
                if (future != f || f.isCancelled() || bitmap == null) {
                    return;
                }
                future = null;
                texture = new BitmapTexture(bitmap);
            } finally {
                root.unlock();
            }
            if (window.listener != null) {
                window.listener.onContentChanged();
            }
        }

        void release() {
            if (future != null) {
                future.cancel();
                future = null;
            }
            // Only let go: the open animation may still draw this thumbnail after the page left.
            texture = null;
            item = null;
            version = -1L;
        }
    }

    public SlidingWindowListener listener;
    /** The story list whose items are shown. */
    public final StoryDataCache source;
    /** What this window listens to the source with (itself); removed when the page pauses. */
    public final ItemLoadedListener sourceListener = this;
    /** False while the page is left: the window then holds no thumbnails. */
    public boolean isActive;
    /** The last range asked for by the grid, kept while inactive. */
    public int contentStart;
    public int contentEnd;

    final GalleryActivity activity;
    private final Entry[] entries = new Entry[CACHE_SIZE];
    private int activeStart;
    private int activeEnd;
    private int thumbnailSize = DEFAULT_THUMBNAIL_SIZE;

    public StorySlidingWindow(GalleryActivity activity, StoryDataCache source) {
        this.activity = activity;
        this.source = source;
        source.itemLoadedListener = this;
        for (int i = 0; i < CACHE_SIZE; i++) {
            entries[i] = new Entry();
            entries[i].owner = this;
        }
    }

    /** Slots are this big: thumbnails are decoded for this size (made anew when it changes). */
    public void setThumbnailSize(int width, int height) {
        int size = Math.max(MIN_THUMBNAIL_SIZE, Math.min(MAX_THUMBNAIL_SIZE, Math.max(width, height)));
        if (width <= 0 || height <= 0 || size == thumbnailSize) {
            return;
        }
        thumbnailSize = size;
        for (int i = activeStart; i < activeEnd; i++) {
            entries[i % CACHE_SIZE].release();
            update(i);
        }
    }

    /** The entry of item index; an empty one outside the range in view. */
    public Entry getSlot(int index) {
        if (index >= activeStart && index < activeEnd) {
            return entries[index % CACHE_SIZE];
        }
        return new Entry();
    }

    /**
     * The grid shows items start..end-1. An active window loads them (and frees the rest); an
     * inactive one frees every thumbnail and keeps only the range.
     */
    public void setContentWindow(int start, int end) {
        contentStart = start;
        contentEnd = end;
        int newStart = 0;
        int newEnd = 0;
        if (isActive) {
            newEnd = Math.min(Math.min(end, source.totalMediaCount), start + CACHE_SIZE);
            newStart = Math.min(Math.max(0, start), newEnd);
        }
        // Free what leaves the range first: an old index and a new one can share an entry.
        for (int i = activeStart; i < activeEnd; i++) {
            if (i < newStart || i >= newEnd) {
                entries[i % CACHE_SIZE].release();
            }
        }
        int oldStart = activeStart;
        int oldEnd = activeEnd;
        activeStart = newStart;
        activeEnd = newEnd;
        if (!isActive) {
            return;
        }
        source.setVisibleRange(newStart, newEnd);
        for (int i = newStart; i < newEnd; i++) {
            if (i < oldStart || i >= oldEnd) {
                entries[i % CACHE_SIZE].release();
            }
            update(i);
        }
    }

    @Override
    public void onItemLoaded(int index) {
        if (index >= activeStart && index < activeEnd) {
            update(index);
        }
    }

    /** Starts decoding the item now at index unless its entry already holds it. */
    private void update(int index) {
        MediaItem item = source.getItem(index);
        Entry entry = entries[index % CACHE_SIZE];
        if (item == null) {
            return;
        }
        if (entry.item == item && entry.version == item.getDataVersion()) {
            return;
        }
        entry.release();
        entry.item = item;
        entry.version = item.getDataVersion();
        entry.size = thumbnailSize;
        entry.future = activity.getThreadPool().submit(entry, entry);
    }
}
