package com.obtatec.freya.gallery.core.data;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media: a folder, a story day, the trash, the safe box, or a set of albums. Its
 * content is read through getMediaItems; reload() brings it up to date and returns the data
 * version, which grows when the content changed. Change notices go to the ContentListeners.
 */
public abstract class Album extends PhotoItem {

    private static final int ENUMERATE_BATCH = 500;

    private final WeakHashMap<ContentListener, Object> listeners =
            new WeakHashMap<ContentListener, Object>();

    public Album(CacheKey path, long version) {
        super(path, version);
    }

    public int getMediaItemCount() {
        return 0;
    }

    /** Count of items in this set and its sub-sets. */
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    /**
     * Up to count objects from start on: MediaItems, or Albums for a set of albums. An empty list
     * past the end.
     */
    public ArrayList getMediaItems(int start, int count) {
        return new ArrayList();
    }

    /** The object at index, or null past the end. */
    public PhotoItem getMediaItem(int index) {
        ArrayList items = getMediaItems(index, 1);
        return items.isEmpty() ? null : (PhotoItem) items.get(0);
    }

    /** The first item, looking into the first non-empty sub-album of a set; null when empty. */
    public MediaItem getCoverMediaItem() {
        int count = getMediaItemCount();
        for (int start = 0; start < count; start += ENUMERATE_BATCH) {
            for (Object object : getMediaItems(start, ENUMERATE_BATCH)) {
                if (object instanceof MediaItem) {
                    return (MediaItem) object;
                }
                if (object instanceof Album) {
                    MediaItem cover = ((Album) object).getCoverMediaItem();
                    if (cover != null) {
                        return cover;
                    }
                }
            }
        }
        return null;
    }

    /** Hands every item, also those of sub-albums, to the listener. */
    public void enumerateItems(MediaListener listener) {
        int count = getMediaItemCount();
        for (int start = 0; start < count; start += ENUMERATE_BATCH) {
            for (Object object : getMediaItems(start, ENUMERATE_BATCH)) {
                if (object instanceof MediaItem) {
                    listener.onMediaItem((MediaItem) object);
                } else if (object instanceof Album) {
                    ((Album) object).enumerateItems(listener);
                }
            }
        }
    }

    /** True when the album holds items, not albums. */
    public boolean isLeafAlbum() {
        return false;
    }

    /** True while a background load is running. */
    public boolean isLoading() {
        return false;
    }

    /** Brings the content up to date when it changed and returns the data version. */
    public long reload() {
        return dataVersion;
    }

    public void setName(String name) {
        throw new UnsupportedOperationException("cannot rename " + path);
    }

    public void addContentListener(ContentListener listener) {
        synchronized (listeners) {
            listeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Tells every listener that the content changed. */
    public void notifyContentChanged() {
        ArrayList<ContentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<ContentListener>(listeners.keySet());
        }
        for (ContentListener listener : copy) {
            listener.onContentChanged();
        }
    }

    /** Frees what the album holds; it may be used again and then loads anew. */
    public void release() {
    }
}
