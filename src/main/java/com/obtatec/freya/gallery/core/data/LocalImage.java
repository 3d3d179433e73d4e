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

    public LocalImage(CacheKey path, AppComponents app, Cursor cursor) {
        super(path, app, nextVersionNumber());
        updateFromCursor(cursor);
    }

    /** Reads the row of the id; throws when there is none. */
    public LocalImage(CacheKey path, AppComponents app, int id) {
        super(path, app, nextVersionNumber());
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, "_id=?", new String[] {String.valueOf(id)}, null);
        if (cursor == null) {
            throw new RuntimeException("cannot query image " + id);
        }
        try {
            if (!cursor.moveToNext()) {
                throw new RuntimeException("no image " + id);
            }
            updateFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    protected boolean updateFromCursor(Cursor c) {
        boolean changed = false;
        int newId = c.getInt(0);
        String newCaption = c.getString(1);
        String newMime = c.getString(2);
        double newLat = c.getDouble(3);
        double newLong = c.getDouble(4);
        long newTaken = c.getLong(5);
        long newAdded = c.getLong(6);
        long newModified = c.getLong(7);
        String newPath = c.getString(8);
        int newOrientation = c.getInt(9);
        int newBucket = c.getInt(10);
        long newSize = c.getLong(11);
        int newWidth = c.getInt(12);
        int newHeight = c.getInt(13);
        changed = newId != id || differs(newCaption, caption) || differs(newMime, mimeType)
                || newLat != latitude || newLong != longitude || newTaken != dateTakenInMs
                || newAdded != dateAddedInSec || newModified != dateModifiedInSec
                || differs(newPath, filePath) || newOrientation != orientation
                || newBucket != bucketId || newSize != fileSize || newWidth != width
                || newHeight != height;
        id = newId;
        caption = newCaption;
        mimeType = newMime;
        latitude = newLat;
        longitude = newLong;
        dateTakenInMs = newTaken;
        dateAddedInSec = newAdded;
        dateModifiedInSec = newModified;
        filePath = newPath;
        orientation = newOrientation;
        bucketId = newBucket;
        fileSize = newSize;
        width = newWidth;
        height = newHeight;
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
        return SUPPORT_DELETE | SUPPORT_FULL_IMAGE;
    }

    @Override
    public Job requestImage(DecodeOptions options) {
        return new LocalImageRequest(app, this, options);
    }

    /** A job giving a BitmapRegionDecoder over the file, or null when it cannot be opened. */
    @Override
    public Job requestLargeImage() {
        final String file = filePath;
        return new Job() {
            @Override
            public Object run(CancelSignal signal) {
                try {
                    return BitmapRegionDecoder.newInstance(file, false);
                } catch (IOException e) {
                    Log.w("LocalImage", "cannot open " + file, e);
                    return null;
                }
            }
        };
    }
}
