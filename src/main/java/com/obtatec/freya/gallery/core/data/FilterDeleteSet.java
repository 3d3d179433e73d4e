package com.obtatec.freya.gallery.core.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The items of a base album minus those waiting to be deleted (so a delete can still be undone).
 * sendRequest(1, path, index) hides the item at index of the base album, (2, path, 0) shows it
 * again, (3, null, 0) shows them all. Changes of the base album pass through.
 */
public class FilterDeleteSet extends Album implements ContentListener {

    public static final int REQUEST_ADD = 1;
    public static final int REQUEST_REMOVE = 2;
    public static final int REQUEST_CLEAR = 3;

    /** An item waiting to be deleted and its index in the base album. */
    public static final class Deletion {
        public final CacheKey path;
        public int index;

        Deletion(CacheKey path, int index) {
            this.path = path;
            this.index = index;
        }
    }

    private final Album baseSet;
    private long baseVersion = -1;

    /** The hidden items, by index in the base album. */
    public final List<Deletion> deletions = new ArrayList<Deletion>();

    public FilterDeleteSet(CacheKey path, Album baseSet) {
        super(path, nextVersionNumber());
        this.baseSet = baseSet;
        baseSet.addContentListener(this);
    }

    @Override
    public String getName() {
        return baseSet.getName();
    }

    @Override
    public boolean isLeafAlbum() {
        return baseSet.isLeafAlbum();
    }

    @Override
    public void onContentChanged() {
        notifyContentChanged();
    }

    /** Applies a request (REQUEST_ADD, REQUEST_REMOVE, REQUEST_CLEAR) and tells the listeners. */
    public void sendRequest(int type, CacheKey path, int index) {
        boolean changed = false;
        synchronized (this) {
            switch (type) {
                case REQUEST_ADD:
                    if (findDeletion(path) < 0) {
                        int at = 0;
                        while (at < deletions.size() && deletions.get(at).index <= index) {
                            at++;
                        }
                        deletions.add(at, new Deletion(path, index));
                        changed = true;
                    }
                    break;
                case REQUEST_REMOVE: {
                    int at = findDeletion(path);
                    if (at >= 0) {
                        deletions.remove(at);
                        changed = true;
                    }
                    break;
                }
                case REQUEST_CLEAR:
                    changed = !deletions.isEmpty();
                    deletions.clear();
                    break;
                default:
                    throw new IllegalArgumentException("request " + type);
            }
            if (changed) {
                dataVersion = nextVersionNumber();
            }
        }
        if (changed) {
            notifyContentChanged();
        }
    }

    private int findDeletion(CacheKey path) {
        for (int i = 0; i < deletions.size(); i++) {
            if (deletions.get(i).path == path) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reloads the base album; when it changed, finds the hidden items' new indexes and forgets
     * those that are gone.
     */
    @Override
    public synchronized long reload() {
        long version = baseSet.reload();
        if (version != baseVersion) {
            baseVersion = version;
            dataVersion = nextVersionNumber();
            if (!deletions.isEmpty()) {
                relocateDeletions();
            }
        }
        return dataVersion;
    }

    private void relocateDeletions() {
        HashSet<CacheKey> wanted = new HashSet<CacheKey>();
        for (Deletion d : deletions) {
            wanted.add(d.path);
        }
        ArrayList<Deletion> kept = new ArrayList<Deletion>();
        int count = baseSet.getMediaItemCount();
        final int batch = 500;
        for (int start = 0; start < count && !wanted.isEmpty(); start += batch) {
            ArrayList items = baseSet.getMediaItems(start, batch);
            for (int i = 0; i < items.size(); i++) {
                CacheKey key = ((PhotoItem) items.get(i)).path;
                if (wanted.remove(key)) {
                    kept.add(new Deletion(key, start + i));
                }
            }
        }
        deletions.clear();
        deletions.addAll(kept);
    }

    @Override
    public synchronized int getMediaItemCount() {
        return Math.max(0, baseSet.getMediaItemCount() - deletions.size());
    }

    @Override
    public synchronized ArrayList<MediaItem> getMediaItems(int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        if (count <= 0 || start < 0) {
            return result;
        }
        // Index start of this set is index start plus the hidden items at or before it in the
        // base album.
        int baseStart = start;
        HashSet<CacheKey> hidden = new HashSet<CacheKey>();
        for (Deletion d : deletions) {
            hidden.add(d.path);
            if (d.index <= baseStart) {
                baseStart++;
            }
        }
        ArrayList items = baseSet.getMediaItems(baseStart, count + deletions.size());
        for (Object object : items) {
            MediaItem item = (MediaItem) object;
            if (!hidden.contains(item.path)) {
                result.add(item);
                if (result.size() == count) {
                    break;
                }
            }
        }
        return result;
    }
}
