/*
 * Safe box item for videos. Its thumbnails come from SafeVideoRequest, and it supports play as
 * well as delete.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.util.Job;

public final class SafeVideoItem extends SafeMediaItem {

    public SafeVideoItem(CacheKey key, AppComponents app, int id) {
        super(key, app, id);
    }

    public SafeVideoItem(CacheKey key, AppComponents app, SafeItem item) {
        super(key, app, item);
    }

    @Override
    public final Job requestImage(DecodeOptions options) {
        // The cache key is the item's path, the version is its modification time in seconds, and
        // the cache path is the encrypted file name.
        return new SafeVideoRequest(this, app, path, getDateModifiedInSec(),
                options, item);
    }

    @Override
    public final int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_PLAY;
    }

}
