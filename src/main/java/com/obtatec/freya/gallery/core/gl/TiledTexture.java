package com.obtatec.freya.gallery.core.gl;

import android.graphics.Bitmap;

/**
 * Bitmap texture drawn at its natural size. While opaque (the default) it is drawn without
 * blending; callers with transparent pixels set opaque to false.
 */
public class TiledTexture extends BitmapTexture {
    public boolean opaque = true;

    public TiledTexture(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    boolean isOpaque() {
        return opaque;
    }
}
