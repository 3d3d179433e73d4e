/*
 * Declares the accessors for app-wide services: a StateLock returned as the data manager, the
 * content resolver, resources, thread pool, main looper and app context. It also has two
 * ImageCacheService getters, one plain and one named safe.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.obtatec.freya.gallery.app.home.ThemeBitmapLoader;
import com.obtatec.freya.gallery.core.data.ImageCacheService;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.util.ThreadPool;

/**
 * App-wide services. Note the type: getHomeState returns a
 * ThemeBitmapLoader.
 */
public interface AppComponents {

    StateLock getDataManager();
    ContentResolver getContentResolver();
    Resources getResources();
    ThreadPool getThreadPool();
    Looper getMainLooper();
    ImageCacheService getSafeImageCacheService();
    ImageCacheService getImageCacheService();
    ThemeBitmapLoader getHomeState();
    Context getAppContext();
}
