/*
 * Leaf album listing the items in the trash. Counts and pages come from TrashDataSession, which
 * reads the trash database. Each record becomes a TrashImageItem or TrashVideoItem keyed by the
 * record's mediaId under /trash/image/item or /trash/video/item, and an item already registered
 * under that key is reused. The data version advances only in reload and only while dirty is set,
 * and dirty starts true so the first reload takes a fresh version.
 */
package com.obtatec.freya.gallery.app.trash.media;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.util.Assertions;

import java.util.ArrayList;

public final class TrashAlbumSet extends Album {
    /**
     * Setting this makes the next reload take a new version number; reload clears it.
     */
    public boolean dirty;
    private final AppComponents galleryApp;
    private static final CacheKey imageItemPath;
    private static final CacheKey videoItemPath;

    public TrashAlbumSet(CacheKey key, AppComponents components) {
        // The album starts with a fresh version number, and reload takes another on its first call
        // because dirty is true.
        super(key, nextVersionNumber());
        dirty = true;
        galleryApp = components;
    }

    /**
     * Reuses the item already registered under pathId, refreshing it from entry, and creates one
     * only when none is found. Lookup and creation both happen under StateLock.LOCK.
     */
    private static MediaItem createMediaItem(CacheKey pathId, TrashEntry entry, AppComponents components, int type) {
        TrashMediaItem itemSource;
        synchronized (StateLock.LOCK) {
            itemSource = (TrashMediaItem) StateLock.peek(pathId);
            if (itemSource == null) {
                if (type == MediaItem.MEDIA_TYPE_IMAGE) {
                    itemSource = new TrashImageItem(pathId, components, entry);
                } else {
                    itemSource = new TrashVideoItem(pathId, components, entry);
                }
            } else {
                // An existing item is refreshed with the latest record rather than replaced, so
                // code already holding that object sees the new data.
                itemSource.updateItem(entry);
            }
        }

        return itemSource;
    }


    @Override
    public final int getMediaItemCount() {
        // Each call opens, counts and closes the trash database, so the number reflects its
        // current rows.
        return TrashDataSession.count();
    }

    @Override
    public final ArrayList getMediaItems(int start, int count) {
        galleryApp.getDataManager();
        ArrayList result = new ArrayList();
        // queryRange returns null when the range holds no rows, so entryList is null and the
        // method returns an empty list.
        ArrayList<TrashEntry> entryList = TrashDataSession.queryEntries(start, count);
        if (entryList != null) {
            for (TrashEntry entry : entryList) {
                CacheKey pathId = null;
                // Media type 2 is keyed under the image path and 4 under the video path, by the
                // record's mediaId. Any other type goes to Assertions.fail.
                int type = entry.getRecord().mediaType;
                if (type == MediaItem.MEDIA_TYPE_IMAGE) {
                    pathId = imageItemPath.getChild(entry.getRecord().mediaId);
                } else if (type == MediaItem.MEDIA_TYPE_VIDEO) {
                    pathId = videoItemPath.getChild(entry.getRecord().mediaId);
                } else {
                    Assertions.fail("mediaType = " + type);
                }

                // Items come back in the order of the entries, oldest trash time first.
                MediaItem item = createMediaItem(pathId, entry, galleryApp, type);
                result.add(item);
            }
        }

        return result;
    }

    @Override
    public final String getName() {
        return galleryApp.getResources().getString(R.string.trash_album_name);
    }

    @Override
    public final long reload() {
        // Right after construction dirty is true, so the first call takes and returns a new
        // version; later calls return that same value until dirty is set again.
        if (dirty) {
            dirty = false;
            dataVersion = nextVersionNumber();
        }

        return dataVersion;
    }

    @Override
    public final boolean isLeafAlbum() {
        // Trash items sit directly in this album, with no sub-albums.
        return true;
    }

    @Override
    public final void release() {
        super.release();
    }

    static {
        // Base keys for items; getMediaItems appends a record's mediaId, so mediaId 5 of an image
        // becomes a child of /trash/image/item.
        imageItemPath = CacheKey.fromString("/trash/image/item");
        videoItemPath = CacheKey.fromString("/trash/video/item");
    }
}
