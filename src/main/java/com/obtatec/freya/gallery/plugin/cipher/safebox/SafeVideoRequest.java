/*
 * ImageCacheRequest whose uncached decode reads the decrypted stream of one safe box video item.
 * It uses that item's encrypted file name as the cache path.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.graphics.Bitmap;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.data.DecodeUtils;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.CancelSignal;

import java.io.InputStream;

public final class SafeVideoRequest extends ImageCacheRequest {

    final SafeVideoItem owner;
    private SafeItem item;

    public SafeVideoRequest(SafeVideoItem owner, AppComponents app, CacheKey cacheKey, long version,
            DecodeOptions decodeOptions, SafeItem item) {
        super(app, cacheKey, version, decodeOptions, item.getItem().fileName);
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final Bitmap decodeOriginal(CancelSignal signal, DecodeOptions options) {
        // A null stream, caused by a missing file, a bad header or an open error, yields a null
        // bitmap.
        InputStream inputStream = item.openStream();
        if (inputStream == null) {
            Log.d("SafeVideo", "inputStream == null");
            return null;
        }
        try {
            int targetSize = options.getTargetSize();
            int type = options.getType();
            // Decodes at the requested target size and type, with the owner's stored width and
            // height passed alongside. The stream is closed in finally even if decoding throws.
            return DecodeUtils.decodeStream(signal, inputStream, targetSize,
                    type, owner.getWidth(), owner.getHeight());
        } finally {
            Assertions.closeSilently(inputStream);
        }
    }

}
