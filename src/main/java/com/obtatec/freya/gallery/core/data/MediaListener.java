package com.obtatec.freya.gallery.core.data;

/**
 * Receives each item of {@link Album#enumerateItems(MediaListener)}.
 */
public interface MediaListener {
    void onMediaItem(MediaItem item);
}
