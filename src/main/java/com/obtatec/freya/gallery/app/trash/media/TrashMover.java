package com.obtatec.freya.gallery.app.trash.media;

import android.util.Log;

import com.obtatec.freya.gallery.app.trash.util.TrashStorage;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.Folder;
import com.obtatec.freya.gallery.core.data.LocalAlbum;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.data.StateLock;

import java.util.ArrayList;

/**
 * The user's Delete: a local photo or video (or each one of a local folder) is copied into the
 * trash and only then removed from MediaStore and the disk. Other objects (safe-box items, trash
 * items) are deleted as they are. Encrypting and moving delete through the item itself, so they
 * leave nothing in the trash. Runs on a worker thread.
 */
public final class TrashMover {
    private static final String TAG = "TrashMover";

    private TrashMover() {
    }

    /** The local photos and videos the keys stand for: local folders give their items. */
    public static ArrayList<CacheKey> collectLocalItems(StateLock dataManager, ArrayList<CacheKey> keys) {
        ArrayList<CacheKey> items = new ArrayList<CacheKey>();
        for (CacheKey key : keys) {
            PhotoItem object = dataManager.getMediaObject(key);
            if (object instanceof Folder) {
                items.add(key);
            } else if (object instanceof LocalAlbum) {
                Album album = (Album) object;
                for (Object item : album.getMediaItems(0, album.getMediaItemCount())) {
                    if (item instanceof Folder) {
                        items.add(((Folder) item).path);
                    }
                }
            }
        }
        return items;
    }

    /**
     * The space rules of the trash: together the items may not be over 1 GiB, and 2 GiB of free
     * space must remain after them.
     */
    public static boolean fitsInTrash(ArrayList<CacheKey> localItems) {
        return !TrashStorage.exceedsLimitAll(localItems) && TrashStorage.hasSpaceForAll(localItems);
    }

    /**
     * Deletes the object at the key, through the trash for local photos and videos. False when an
     * item could not be copied into the trash (it is then kept).
     */
    public static boolean delete(StateLock dataManager, CacheKey key) {
        PhotoItem object = dataManager.getMediaObject(key);
        if (object instanceof Folder) {
            return moveToTrash(dataManager, (Folder) object);
        }
        if (object instanceof LocalAlbum) {
            Album album = (Album) object;
            boolean all = true;
            for (Object item : album.getMediaItems(0, album.getMediaItemCount())) {
                if (item instanceof Folder) {
                    all &= moveToTrash(dataManager, (Folder) item);
                } else {
                    ((MediaItem) item).delete();
                }
            }
            return all;
        }
        dataManager.delete(key);
        return true;
    }

    /** Copies the item into the trash, then deletes it; false (item kept) when the copy failed. */
    private static boolean moveToTrash(StateLock dataManager, Folder item) {
        TrashItemInfo info = TrashItemInfo.fromItem(item);
        // A rotated JPEG keeps its orientation in the trash.
        info.rotation = item.getRotation();
        boolean copied;
        synchronized (TrashDatabase.lock) {
            copied = TrashDataSession.insertIntoTrash(info);
        }
        if (!copied) {
            Log.w(TAG, "cannot move into the trash: " + item.filePath);
            return false;
        }
        item.delete();
        // The trash album (if made) lists the new entry at its next reload.
        PhotoItem trash = StateLock.peek(CacheKey.fromString("/trash/all"));
        if (trash instanceof TrashAlbumSet) {
            ((TrashAlbumSet) trash).dirty = true;
            ((TrashAlbumSet) trash).notifyContentChanged();
        }
        return true;
    }
}
