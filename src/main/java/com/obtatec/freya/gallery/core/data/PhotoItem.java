package com.obtatec.freya.gallery.core.data;

import android.net.Uri;

/**
 * A media object: one item ({@link MediaItem}) or a set of them ({@link Album}), known by its
 * path. Making one registers it under its path, so {@link StateLock#peek(CacheKey)} finds it.
 */
public abstract class PhotoItem {

    /** Operation bit: can be deleted. */
    public static final int SUPPORT_DELETE = 1;
    /** Operation bit: can be shown as a full image. */
    public static final int SUPPORT_FULL_IMAGE = 64;
    /** Operation bit: can be played. */
    public static final int SUPPORT_PLAY = 128;

    private static long versionSerial = 0;

    public final CacheKey path;

    /** Changes whenever the content changes, so caches keyed by it go stale. */
    public long dataVersion;

    public PhotoItem(CacheKey path, long version) {
        path.setObject(this);
        this.path = path;
        this.dataVersion = version;
    }

    /** A process-wide increasing number for {@link #dataVersion}. */
    public static synchronized long nextVersionNumber() {
        return ++versionSerial;
    }

    public long getDataVersion() {
        return dataVersion;
    }

    public abstract String getName();

    /** The content URI, or null when the object has none. */
    public Uri getContentUri() {
        return null;
    }

    /** Bits of SUPPORT_*; none by default. */
    public int getSupportedOperations() {
        return 0;
    }

    public void delete() {
        throw new UnsupportedOperationException("cannot delete " + path);
    }
}
