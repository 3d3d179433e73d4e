package com.obtatec.freya.gallery.core.util;

import android.os.StatFs;
import android.util.Log;

/**
 * Storage space helpers.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Free bytes available to the app on the file system holding the path; 0 for a null path or
     * one that cannot be read.
     */
    public static long getAvailableBytes(String path) {
        if (path == null) {
            return 0L;
        }
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            Log.w("StorageUtils", "cannot stat " + path, e);
            return 0L;
        }
    }
}
