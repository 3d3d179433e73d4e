/*
 * Decodes a safe box image for ImageCacheRequest, which receives the record's fileName.
 * decodeOriginal reads from the SafeItem's stream and uses the owning item's width and height
 * together with the requested target size and type.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.graphics.Bitmap;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.DecodeUtils;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.CancelSignal;

import java.io.InputStream;

/**
 * 保险箱内图片加载Request
 *
 */
public final class SafeImageRequest extends ImageCacheRequest {
    final SafeImageItem owner;
    private SafeItem item;

    public SafeImageRequest(SafeImageItem imageItem, AppComponents appComponents, CacheKey cacheKey, long version, SafeItem safeItem, DecodeOptions decodeParam) {
        super(appComponents, cacheKey, version, decodeParam, safeItem.getItem().fileName);
        owner = imageItem;
        item = safeItem;
    }

    @Override
    public final Bitmap decodeOriginal(CancelSignal cancelSignal, DecodeOptions decodeParams) {
        // A null stream means nothing can be decoded, so null is returned after logging.
        InputStream inputStream = item.openStream();
        if (inputStream == null) {
            Log.d("SafeImage", "inputStream == null");
            return null;
        }
        Bitmap bitmap;
        try {
            // The owner's width and height are passed with the target size so that DecodeUtils can
            // plan the decode.
            bitmap = DecodeUtils.decodeStream(cancelSignal, inputStream, decodeParams.getTargetSize(), decodeParams.getType(), owner.getWidth(), owner.getHeight());
            if (bitmap != null) {
                return bitmap;
            }
        } finally {
            // Runs on every path after the stream opens, including a null result or an exception.
            Assertions.closeSilently(inputStream);
        }
        return null;

    }

}
