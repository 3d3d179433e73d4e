package com.obtatec.freya.gallery.core.data;

/**
 * Image sizes shared by the loaders.
 */
public final class Sizes {

    /** Short side, in pixels, of the thumbnails the photo transitions show. */
    public static final int THUMBNAIL_TARGET_SIZE = 640;

    private Sizes() {
    }
}
