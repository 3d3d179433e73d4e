package com.obtatec.freya.gallery.core.data;

import android.database.Cursor;

import com.obtatec.freya.gallery.core.app.AppComponents;

/**
 * Builds the local item for a MediaStore row, or refreshes the one already made for the path.
 */
public final class MediaItemFactory {

    private MediaItemFactory() {
    }

    /**
     * The LocalImage (isImage) or LocalVideo at path, filled from the cursor's current row, which
     * must be in that class's PROJECTION.
     */
    public static Folder create(CacheKey path, Cursor cursor, AppComponents app, boolean isImage) {
        synchronized (StateLock.LOCK) {
            PhotoItem existing = StateLock.peek(path);
            if (existing instanceof Folder) {
                Folder item = (Folder) existing;
                item.updateContent(cursor);
                return item;
            }
            return isImage ? new LocalImage(path, app, cursor) : new LocalVideo(path, app, cursor);
        }
    }
}
