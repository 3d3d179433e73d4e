/*
 * Represents one MediaStore photo as a media item. Its fields are filled from a row in PROJECTION
 * column order, either from a cursor the caller gives or from the row read by id. Besides the
 * common fields, it keeps the row's orientation as its rotation. It gives full-image access
 * through a region decoder over the file.
 */
package com.obtatec.freya.gallery.core.data;

import android.database.Cursor;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

import java.io.IOException;

/**
 * A photo of the MediaStore, at "/local/image/item/{_id}".
 */
public class LocalImage extends Folder {

    /**
     * Parent path of every photo; a photo's key is its child by _id, which LocalAlbum uses to
     * match fetched rows.
     */
    public static final CacheKey ITEM_PATH = CacheKey.fromString("/local/image/item");

    /** Columns read from MediaStore.Images.Media; column 0 is _id. */
    public static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,            // 0
            MediaStore.Images.Media.DISPLAY_NAME,   // 1
            MediaStore.Images.Media.MIME_TYPE,      // 2
            "latitude",                             // 3
            "longitude",                            // 4
            MediaStore.Images.Media.DATE_TAKEN,     // 5
            MediaStore.Images.Media.DATE_ADDED,     // 6
            MediaStore.Images.Media.DATE_MODIFIED,  // 7
            MediaStore.Images.Media.DATA,           // 8
            MediaStore.Images.Media.ORIENTATION,    // 9
            MediaStore.Images.Media.BUCKET_ID,      // 10
            MediaStore.Images.Media.SIZE,           // 11
            MediaStore.Images.Media.WIDTH,          // 12
            MediaStore.Images.Media.HEIGHT          // 13
    };

    /** Clockwise rotation in degrees, from the row's orientation. */
    public int orientation;

    /**
     * The cursor must sit on a row laid out as PROJECTION.
     */
    public LocalImage(CacheKey path, AppComponents app, Cursor cursor) {
        super(path, app, nextVersionNumber());
        updateFromCursor(cursor);
    }

    /** Reads the row of the id; throws when there is none. */
    public LocalImage(CacheKey path, AppComponents app, int id) {
        super(path, app, nextVersionNumber());
        readRow(PROJECTION, id, "image");
    }

    @Override
    protected boolean updateFromCursor(Cursor c) {
        int newOrientation = c.getInt(9);
        // The parent update comes first, so it always runs; the orientation check only decides the
        // result when the parent reports no change.
        boolean changed = super.updateFromCursor(c) || newOrientation != orientation;
        orientation = newOrientation;
        return changed;
    }

    @Override
    protected Uri getBaseUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getRotation() {
        return orientation;
    }

    @Override
    public int getSupportedOperations() {
        // Unlike a video, a photo offers the full image, which requestLargeImage serves.
        return SUPPORT_DELETE | SUPPORT_FULL_IMAGE;
    }

    /** A job giving a BitmapRegionDecoder over the file, or null when it cannot be opened. */
    @Override
    public Job requestLargeImage() {
        // Copied into a final local now, so the job opens the path known when the job was made.
        final String file = filePath;
        return new Job() {
            @Override
            public Object run(CancelSignal signal) {
                try {
                    // Makes a non-shareable decoder. A file that cannot be opened gives null
                    // rather than an exception.
                    return BitmapRegionDecoder.newInstance(file, false);
                } catch (IOException e) {
                    Log.w("LocalImage", "cannot open " + file, e);
                    return null;
                }
            }
        };
    }
}
