package com.obtatec.freya.gallery.core.data;

import android.net.Uri;

import com.obtatec.freya.gallery.core.util.Job;

/**
 * One photo or video.
 */
public abstract class MediaItem extends PhotoItem {

    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;

    private static final BytesBufferPool BUFFER_POOL = new BytesBufferPool(4, 200 * 1024);

    public MediaItem(CacheKey path, long version) {
        super(path, version);
    }

    /** Shared pool of buffers for cached image bytes. */
    public static BytesBufferPool getBytesBufferPool() {
        return BUFFER_POOL;
    }

    /** A job whose result is a Bitmap of the kind and size the options ask for. */
    public abstract Job requestImage(DecodeOptions options);

    /** A job whose result is a BitmapRegionDecoder over the full image. */
    public abstract Job requestLargeImage();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getMimeType();

    /** {@link #MEDIA_TYPE_IMAGE} or {@link #MEDIA_TYPE_VIDEO}. */
    public abstract int getMediaType();

    /** Clockwise rotation in degrees. */
    public int getRotation() {
        return 0;
    }

    /** Date taken in ms, 0 when unknown. */
    public long getDateTaken() {
        return 0;
    }

    public long getDateAdded() {
        return 0;
    }

    public long getDateModifiedInSec() {
        return 0;
    }

    /** Path of the file, or null when the item has none. */
    public String getFilePath() {
        return null;
    }

    /** File size in bytes, 0 when unknown. */
    public int getSize() {
        return 0;
    }

    /** Fills latLong with latitude and longitude; 0, 0 when unknown. */
    public void getLatLong(double[] latLong) {
        latLong[0] = 0;
        latLong[1] = 0;
    }

    /** URI of a thumbnail, by default the content URI. */
    public Uri getThumbUri() {
        return getContentUri();
    }
}
