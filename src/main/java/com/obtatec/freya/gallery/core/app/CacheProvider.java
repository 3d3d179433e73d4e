package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.util.ThreadPool;

/**
 * Gives access to the shared thumbnail cache.
 */
public interface CacheProvider {

    ThreadPool getThreadPool();
}
