package com.obtatec.freya.gallery.core.data;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.util.Job;

import java.io.File;

/**
 * A photo or video of the device's MediaStore (base of {@link LocalImage} and
 * {@link LocalVideo}), holding its row's values.
 */
public abstract class Folder extends MediaItem {

    protected final AppComponents app;

    /** MediaStore _id. */
    public int id;
    /** Display name (the file name). */
    public String caption;
    public String mimeType;
    public long fileSize;
    public double latitude;
    public double longitude;
    public long dateTakenInMs;
    public long dateAddedInSec;
    public long dateModifiedInSec;
    public String filePath;
    public int bucketId;
    public int width;
    public int height;

    protected Folder(CacheKey path, AppComponents app, long version) {
        super(path, version);
        this.app = app;
    }

    /** The MediaStore collection the item's row is in. */
    protected abstract Uri getBaseUri();

    /**
     * Reads the item's row (in the subclass's PROJECTION, whose columns 0-8 and 10-13 are
     * the same for photos and videos; subclasses read column 9); true when a value changed.
     */
    protected boolean updateFromCursor(Cursor c) {
        int newId = c.getInt(0);
        String newCaption = c.getString(1);
        String newMime = c.getString(2);
        double newLat = c.getDouble(3);
        double newLong = c.getDouble(4);
        long newTaken = c.getLong(5);
        long newAdded = c.getLong(6);
        long newModified = c.getLong(7);
        String newPath = c.getString(8);
        int newBucket = c.getInt(10);
        long newSize = c.getLong(11);
        int newWidth = c.getInt(12);
        int newHeight = c.getInt(13);
        boolean changed = newId != id || differs(newCaption, caption) || differs(newMime, mimeType)
                || newLat != latitude || newLong != longitude || newTaken != dateTakenInMs
                || newAdded != dateAddedInSec || newModified != dateModifiedInSec
                || differs(newPath, filePath) || newBucket != bucketId || newSize != fileSize
                || newWidth != width || newHeight != height;
        id = newId;
        caption = newCaption;
        mimeType = newMime;
        latitude = newLat;
        longitude = newLong;
        dateTakenInMs = newTaken;
        dateAddedInSec = newAdded;
        dateModifiedInSec = newModified;
        filePath = newPath;
        bucketId = newBucket;
        fileSize = newSize;
        width = newWidth;
        height = newHeight;
        return changed;
    }

    /** Reads the row of the id (for constructors); throws when there is none. */
    protected final void readRow(String[] projection, int rowId, String kind) {
        Cursor cursor = app.getContentResolver().query(getBaseUri(),
                projection, "_id=?", new String[] {String.valueOf(rowId)}, null);
        if (cursor == null) {
            throw new RuntimeException("cannot query " + kind + " " + rowId);
        }
        try {
            if (!cursor.moveToNext()) {
                throw new RuntimeException("no " + kind + " " + rowId);
            }
            updateFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Refreshes the values from the row and advances the data version when they changed. */
    final void updateContent(Cursor cursor) {
        if (updateFromCursor(cursor)) {
            dataVersion = nextVersionNumber();
        }
    }

    @Override
    public Uri getContentUri() {
        return getBaseUri().buildUpon().appendPath(String.valueOf(id)).build();
    }

    /** Removes the row from MediaStore and the file from the disk. */
    @Override
    public void delete() {
        app.getContentResolver().delete(getBaseUri(), "_id=?", new String[] {String.valueOf(id)});
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && !file.delete()) {
                Log.w("Folder", "cannot delete " + filePath);
            }
        }
    }

    @Override
    public Job requestImage(DecodeOptions options) {
        return new LocalImageRequest(app, this, options);
    }

    @Override
    public String getName() {
        return caption;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getDateTaken() {
        return dateTakenInMs;
    }

    @Override
    public long getDateAdded() {
        return dateAddedInSec;
    }

    @Override
    public long getDateModifiedInSec() {
        return dateModifiedInSec;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getSize() {
        return (int) Math.min(fileSize, Integer.MAX_VALUE);
    }

    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = latitude;
        latLong[1] = longitude;
    }

    /** Field update helpers: set and tell whether the value changed. */
    static boolean differs(Object a, Object b) {
        return a == null ? b != null : !a.equals(b);
    }
}
