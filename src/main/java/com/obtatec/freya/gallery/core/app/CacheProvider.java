package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.util.ThumbnailCache;

/**
 * Gives access to the shared thumbnail cache.
 */
public interface CacheProvider {

    ThumbnailCache getCacheService();
}
