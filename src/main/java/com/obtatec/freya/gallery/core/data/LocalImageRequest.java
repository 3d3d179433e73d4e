package com.obtatec.freya.gallery.core.data;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.util.BitmapUtils;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

/**
 * Makes the bitmap a local item's requestImage asks for: from the image cache when it holds one
 * for this item version and type, else decoded from the file (a frame for a video) with a
 * sample size, scaled down (cropped to a square for a micro thumbnail) and, except for a full
 * image, stored in the cache. Null on failure or cancel.
 */
final class LocalImageRequest implements Job {

    private static final int TYPE_FULL = 1;
    private static final int TYPE_MICRO_THUMBNAIL = 2;

    private final AppComponents app;
    private final Folder item;
    private final CacheKey path;
    private final long version;
    private final int type;
    private final int targetSize;

    LocalImageRequest(AppComponents app, Folder item, DecodeOptions options) {
        this.app = app;
        this.item = item;
        this.path = item.path;
        this.version = item.getDataVersion();
        this.type = options.getType();
        this.targetSize = options.getTargetSize();
    }

    @Override
    public Object run(CancelSignal signal) {
        ImageCacheService cache = app.getImageCacheService();
        BytesBufferPool pool = MediaItem.getBytesBufferPool();
        if (type != TYPE_FULL && cache != null) {
            BytesBuffer buffer = pool.get();
            try {
                if (cache.getImageData(path, version, type, null, buffer)) {
                    Bitmap cached = DecodeUtils.decodeBytes(signal, buffer.data, buffer.offset, buffer.length);
                    if (cached != null || signal.isCancelled()) {
                        return cached;
                    }
                }
            } finally {
                pool.recycle(buffer);
            }
        }
        if (signal.isCancelled()) {
            return null;
        }
        Bitmap original = decodeOriginal(signal);
        if (original == null || signal.isCancelled()) {
            return null;
        }
        Bitmap bitmap = type == TYPE_MICRO_THUMBNAIL
                ? BitmapUtils.resizeDownAndCrop(original, targetSize, false)
                : BitmapUtils.resizeDown(original, targetSize, false);
        if (bitmap != original) {
            original.recycle();
        }
        if (signal.isCancelled()) {
            return null;
        }
        if (type != TYPE_FULL && cache != null) {
            BytesBuffer buffer = pool.get();
            try {
                BitmapUtils.compressToBuffer(bitmap, 90, buffer);
                cache.putImageData(path, version, type, null, buffer);
            } finally {
                pool.recycle(buffer);
            }
        }
        return bitmap;
    }

    private Bitmap decodeOriginal(CancelSignal signal) {
        String file = item.getFilePath();
        if (item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
            return file == null ? null
                    : ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return DecodeUtils.decodeFile(signal, file, targetSize, type, item.getWidth(), item.getHeight());
    }
}
