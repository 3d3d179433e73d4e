/*
 * Represents one MediaStore video as a media item, filled from a row in PROJECTION column order,
 * given by cursor or read by id. Besides the common fields, it keeps the duration in whole
 * seconds. It can be deleted or played but gives no large image.
 */
package com.obtatec.freya.gallery.core.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.util.Job;

/**
 * A video of the MediaStore, at "/local/video/item/{_id}".
 */
public class LocalVideo extends Folder {

    /**
     * Parent path of every video; a video's key is its child by _id, which LocalAlbum uses to
     * match fetched rows.
     */
    public static final CacheKey ITEM_PATH = CacheKey.fromString("/local/video/item");

    /** Columns read from MediaStore.Video.Media; column 0 is _id. */
    public static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,            // 0
            MediaStore.Video.Media.DISPLAY_NAME,   // 1
            MediaStore.Video.Media.MIME_TYPE,      // 2
            "latitude",                            // 3
            "longitude",                           // 4
            MediaStore.Video.Media.DATE_TAKEN,     // 5
            MediaStore.Video.Media.DATE_ADDED,     // 6
            MediaStore.Video.Media.DATE_MODIFIED,  // 7
            MediaStore.Video.Media.DATA,           // 8
            MediaStore.Video.Media.DURATION,       // 9 (ms)
            MediaStore.Video.Media.BUCKET_ID,      // 10
            MediaStore.Video.Media.SIZE,           // 11
            MediaStore.Video.Media.WIDTH,          // 12
            MediaStore.Video.Media.HEIGHT          // 13
    };

    /**
     * Whole seconds, truncated: a row of 90500 ms gives 90, and 999 ms gives 0.
     */
    public int durationInSec;

    /**
     * The cursor must sit on a row laid out as PROJECTION.
     */
    public LocalVideo(CacheKey path, AppComponents app, Cursor cursor) {
        super(path, app, nextVersionNumber());
        updateFromCursor(cursor);
    }

    /** Reads the row of the id; throws when there is none. */
    public LocalVideo(CacheKey path, AppComponents app, int id) {
        super(path, app, nextVersionNumber());
        readRow(PROJECTION, id, "video");
    }

    @Override
    protected boolean updateFromCursor(Cursor c) {
        int newDuration = (int) (c.getLong(9) / 1000);
        // The parent update comes first, so it always runs; the duration check only decides the
        // result when the parent reports no change.
        boolean changed = super.updateFromCursor(c) || newDuration != durationInSec;
        durationInSec = newDuration;
        return changed;
    }

    @Override
    protected Uri getBaseUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public int getSupportedOperations() {
        // Play instead of full image: there is no large image for a video.
        return SUPPORT_DELETE | SUPPORT_PLAY;
    }

    @Override
    public Job requestLargeImage() {
        // A video lists no full-image operation, and asking for one anyway throws.
        throw new UnsupportedOperationException("Cannot request a large image to a local video!");
    }
}
