package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.ui.GifContainer;

/**
 * The data behind a PhotoView: the items of a set around the current one, by offset from it
 * (0 the current item, -1 the previous, 1 the next), and their decoded images. Read on the main
 * thread under the root view's lock.
 */
public interface PhotoModel {

    /** Starts loading and following the set. */
    void resume();

    /** Stops loading and frees the decoded images. */
    void pause();

    /**
     * @return the item at the offset from the current one, or null when there is none (or it is
     *         not loaded yet)
     */
    MediaItem getMediaItem(int offset);

    /** Makes the item of the path the current one (a swipe, or after an undone delete). */
    void setCurrentPhoto(CacheKey path);

    /** @return true once a load found the set empty */
    boolean isEmpty();

    /** @return the index of the current item in the set */
    int getCurrentIndex();

    /**
     * @return the still image of the item at the offset (for a video its thumbnail, for a GIF
     *         its first frame), or null while it is not decoded
     */
    BitmapTexture getScreenNail(int offset);

    /** @return the player of the item at the offset when it is an animated GIF, else null */
    GifContainer getGifContainer(int offset);
}
