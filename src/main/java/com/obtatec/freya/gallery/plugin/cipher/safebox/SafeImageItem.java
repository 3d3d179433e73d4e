/*
 * Image item in the safe box. It is built either from an id parsed from its cache key or from a
 * SafeItem supplied by the album. Large views go through SafeRegionDecoder, and sized decodes go
 * through SafeImageRequest tagged with the current data version.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.util.Job;

/**
 * 保险箱图片Item
 *
 */
public final class SafeImageItem extends SafeMediaItem {
    public SafeImageItem(CacheKey cacheKey, AppComponents appComponents, int id) {
        super(cacheKey, appComponents, id);
    }

    public SafeImageItem(CacheKey path, AppComponents appComponents, SafeItem item) {
        super(path, appComponents, item);
    }

    @Override
    public final Job requestLargeImage() {
        return new SafeRegionDecoder(item);
    }

    @Override
    public final Job requestImage(DecodeOptions decodeParams) {
        // Passing getDataVersion() ties the request to the item's current version.
        return new SafeImageRequest(this, app, path, getDataVersion(), item, decodeParams);
    }

    @Override
    public final int getRotation() {
        // Rotation comes straight from the stored LockedItem record.
        return item.getItem().rotation;
    }

    @Override
    public final int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_FULL_IMAGE;
    }

}
