/*
 * Loads a bitmap for a safe box item, first from the safe image cache and otherwise by decoding
 * the original through the subclass's decodeOriginal. Cache entries are stored encrypted with the
 * default key. Their bytes are decrypted in place before decoding, and new entries are encrypted
 * after compression before being written back. The cache is addressed by key, version, decode type
 * and cachePath, all fixed in the constructor.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.graphics.Bitmap;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.BytesBuffer;
import com.obtatec.freya.gallery.core.data.BytesBufferPool;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.data.DecodeUtils;
import com.obtatec.freya.gallery.core.data.ImageCacheService;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.util.BitmapUtils;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.plugin.cipher.crypto.ByteCipher;

abstract class ImageCacheRequest implements Job {

    protected AppComponents  app;

    private CacheKey       cacheKey;

    private String         cachePath;

    private DecodeOptions  decodeOptions;

    private int            targetSize;

    private long           version;

    public abstract Bitmap decodeOriginal(CancelSignal signal, DecodeOptions options);

    public ImageCacheRequest(AppComponents app, CacheKey cacheKey, long version, DecodeOptions decodeOptions, String cachePath) {
        this.app = app;
        this.cacheKey = cacheKey;
        this.decodeOptions = decodeOptions;
        targetSize = decodeOptions.getTargetSize();
        this.version = version;
        this.cachePath = cachePath;
    }

    @Override
    public final Object run(CancelSignal signal) {
        return loadBitmap(signal);
    }

    /**
     * The pooled buffer goes back to the pool in the finally block on both a hit and a miss.
     */
    public Bitmap loadBitmap(CancelSignal signal) {
        ImageCacheService cacheService = app.getSafeImageCacheService();
        BytesBufferPool pool = MediaItem.getBytesBufferPool();
        BytesBuffer buffer = pool.get();
        try {
            boolean found = cacheService.getImageData(cacheKey, version, decodeOptions.getType(),
                    cachePath, buffer);
            if (signal.isCancelled()) {
                return null;
            }
            // A cache hit whose bytes fail to decode returns null; the original is decoded only on
            // a cache miss.
            if (found) {
                ByteCipher.decrypt(buffer.data, buffer.offset, buffer.length, SafeBox.DEFAULT_KEY);
                Bitmap bitmap = DecodeUtils.decodeBytes(signal, buffer.data, buffer.offset, buffer.length);
                if (bitmap != null || signal.isCancelled()) {
                    return bitmap;
                }
                Log.w("SafeImageCacheRequest", "decode cached failed!");
                return null;
            }
        } finally {
            pool.recycle(buffer);
        }
        Bitmap bitmap = decodeOriginal(signal, decodeOptions);
        if (signal.isCancelled()) {
            return null;
        }
        if (bitmap == null) {
            Log.w("SafeImageCacheRequest", "decode orig failed!");
            return null;
        }
        Bitmap original = bitmap;
        // Type 2 is resized down and cropped, and other types are only resized down, both to
        // targetSize.
        if (decodeOptions.getType() == 2) {
            bitmap = BitmapUtils.resizeDownAndCrop(bitmap, targetSize, false);
        } else {
            bitmap = BitmapUtils.resizeDown(bitmap, targetSize, false);
        }
        // The resize may return the same bitmap, so the original is recycled only when a new one
        // replaced it.
        if (bitmap != original) {
            original.recycle();
        }
        if (signal.isCancelled()) {
            return null;
        }
        // Type 1 results are cached only when a side reaches targetSize. With targetSize 256, a
        // 200x150 bitmap is returned uncached while a 256x180 one is stored. Other types are
        // always stored.
        boolean shouldCompress = (decodeOptions.getType() != 1)
                || (bitmap.getWidth() >= targetSize || bitmap.getHeight() >= targetSize);
        if (shouldCompress) {
            int type = decodeOptions.getType();
            pool = MediaItem.getBytesBufferPool();
            buffer = pool.get();
            // The bitmap is compressed at quality 90, encrypted in place and then written to the
            // cache. The buffer goes back to the pool afterwards.
            BitmapUtils.compressToBuffer(bitmap, 90, buffer);
            ByteCipher.encrypt(buffer.data, buffer.offset, buffer.length, SafeBox.DEFAULT_KEY);
            cacheService.putImageData(cacheKey, version, type, cachePath, buffer);
            pool.recycle(buffer);
        }
        return bitmap;
    }
}
