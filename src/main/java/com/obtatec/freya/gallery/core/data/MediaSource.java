package com.obtatec.freya.gallery.core.data;

/**
 * Makes the media objects of one path prefix ("local", "story", "trash", ...). The
 * {@link StateLock} asks it for an object the first time a path is used.
 */
public abstract class MediaSource {

    private final String prefix;

    public MediaSource(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /** The object for the path, or null when the source knows none there. */
    public abstract PhotoItem createMediaObject(CacheKey path);
}
