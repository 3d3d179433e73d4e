/*
 * Presents the safe box's records as a leaf album. Counts and pages come from CipherManager. Each
 * record becomes a SafeImageItem or SafeVideoItem keyed /safebox/image/item/<mediaId> or
 * /safebox/video/item/<mediaId>, the patterns SafeBoxSource parses, and an item already cached in
 * StateLock is reused with its record replaced. markDirty sets needsRefresh and notifies unless
 * suspended, reload turns a set flag into a new data version, and setActive(false) sends a pending
 * notice.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.util.Assertions;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 保险箱的相册
 *
 */
public final class SafeBoxAlbum extends Album {
    private final AppComponents app;
    /**
     * Parent keys; each item key appends its mediaId, so mediaId 42 gives /safebox/image/item/42.
     */
    private static final CacheKey IMAGE_PATH = CacheKey.fromString("/safebox/image/item");
    private static final CacheKey VIDEO_PATH = CacheKey.fromString("/safebox/video/item");
    /**
     * True while setActive(true) is in force; notifyContentChanged drops notices during that time.
     */
    private boolean suspended;
    /**
     * Starts true, so the first reload issues a fresh version.
     */
    boolean needsRefresh = true;

    public SafeBoxAlbum(CacheKey path, AppComponents appComponents) {
        super(path, nextVersionNumber());
        app = appComponents;
    }

    @Override
    public final int getMediaItemCount() {
        // The instance returned here is not used; the count comes from the static countRecords.
        CipherManager.getInstance();
        Assertions.assertTrue(true);
        return CipherManager.countRecords();
    }

    @Override
    public final ArrayList getMediaItems(int start, int count) {
        app.getDataManager();
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        CipherManager manager = CipherManager.getInstance();
        Assertions.assertTrue(true);
        // queryRange may return null, in which case the loop is skipped and an empty list is
        // returned.
        ArrayList<SafeItem> itemList = manager.queryRange(start, count);
        if (itemList != null) {
            Iterator<SafeItem> iterator = itemList.iterator();
            while (iterator.hasNext()) {
                SafeItem item = iterator.next();
                int mediaType = item.getItem().mediaType;

                CacheKey cacheKey;
                if (mediaType == MediaItem.MEDIA_TYPE_IMAGE) {
                    cacheKey = IMAGE_PATH.getChild(item.getItem().mediaId);
                } else if (mediaType == MediaItem.MEDIA_TYPE_VIDEO) {
                    cacheKey = VIDEO_PATH.getChild(item.getItem().mediaId);
                } else {
                    cacheKey = null;
                    String errorMsg = "mediaType = " + mediaType;
                    // Media types other than image or video are reported through Assertions.fail
                    // with the type in the message.
                    Assertions.fail(errorMsg);
                }
                mediaItems.add(createItem(cacheKey, item, app, mediaType));
            }
        }
        return mediaItems;
    }

    private static MediaItem createItem(CacheKey cacheKey,
                                        SafeItem item,
                                        AppComponents appComponents,
                                        int mediaType) {
        // The cache lookup and any creation run as one step inside StateLock.LOCK.
        synchronized (StateLock.LOCK) {
            MediaItem mediaItem = (SafeMediaItem) StateLock.peek(cacheKey);
            if (mediaItem == null) {
                if (mediaType == MediaItem.MEDIA_TYPE_IMAGE) {
                    mediaItem = new SafeImageItem(cacheKey, appComponents, item);
                } else {
                    mediaItem = new SafeVideoItem(cacheKey, appComponents, item);
                }
            } else {
                ((SafeMediaItem) mediaItem).replaceRecord(item);
            }
            // A cached object keeps its identity with only its record replaced, so existing
            // references to it see the new record.
            return mediaItem;
        }
    }

    @Override
    public final boolean isLeafAlbum() {
        return true;
    }

    @Override
    public final void notifyContentChanged() {
        // Notices are dropped, not queued, while suspended; needsRefresh is what carries a pending
        // change through to setActive(false).
        if (!suspended) {
            super.notifyContentChanged();
        }
    }

    /**
     * true suspends notices and false resumes them, sending one if needsRefresh is still set.
     */
    public final void setActive(boolean isActive) {
        if (isActive) {
            suspended = true;
            return;
        } else {
            suspended = false;
            if (needsRefresh) {
                notifyContentChanged();
            }
        }
    }

    /**
     * Items came in from outside the album (encrypted into the safe box): the next reload reads
     * the database again, and the listeners hear of it now.
     */
    public final void markDirty() {
        needsRefresh = true;
        notifyContentChanged();
    }

    @Override
    public final long reload() {
        // The version changes once per markDirty however many reloads follow. For example,
        // markDirty followed by two reloads gives a new version and then that same version again.
        if (needsRefresh) {
            needsRefresh = false;
            dataVersion = nextVersionNumber();
        }
        return dataVersion;
    }

    @Override
    public final String getName() {
        return app.getResources().getString(R.string.float_private_album);
    }
}
