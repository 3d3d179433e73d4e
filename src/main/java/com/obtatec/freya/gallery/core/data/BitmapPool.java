package com.obtatec.freya.gallery.core.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Process-wide pool of mutable bitmaps for reuse: get(w, h) takes one of that size (or null),
 * put(b) gives one back. Only the newest few are kept.
 */
public final class BitmapPool {

    private static final int CAPACITY = 16;
    private static final BitmapPool INSTANCE = new BitmapPool();

    private final ArrayList<Bitmap> pool = new ArrayList<Bitmap>(CAPACITY);

    private BitmapPool() {
    }

    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /** A pooled bitmap of exactly w by h, or null when none is free. */
    public synchronized Bitmap get(int width, int height) {
        for (int i = pool.size() - 1; i >= 0; i--) {
            Bitmap b = pool.get(i);
            if (b.getWidth() == width && b.getHeight() == height) {
                pool.remove(i);
                if (!b.isRecycled()) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Keeps the bitmap for reuse; immutable or recycled ones are ignored. */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || pool.contains(bitmap)) {
            return;
        }
        if (pool.size() >= CAPACITY) {
            pool.remove(0);
        }
        pool.add(bitmap);
    }

    /** Drops every pooled bitmap (when a page pauses). */
    public static void clearAll() {
        synchronized (INSTANCE) {
            INSTANCE.pool.clear();
        }
    }
}
