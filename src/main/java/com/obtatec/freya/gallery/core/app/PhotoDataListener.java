package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.data.CacheKey;

/**
 * Told by a {@link PhotoDataAdapter} about its loads and about the photo it shows. Called on the
 * main thread under the root view's lock.
 */
public interface PhotoDataListener {

    /**
     * The current photo changed (a swipe, setCurrentPhoto or a content change).
     *
     * @param index its index in the set
     * @param key its path, null when the set holds nothing at the index
     */
    void onPhotoChanged(int index, CacheKey key);

    /** A load of the set's items started. */
    void onLoadStarted();

    /** A load of the set's items ended; the model may now be empty. */
    void onLoadFinished();
}
