/*
 * One decoded GIF frame: its display delay, its bitmap and the GPU texture built from that bitmap.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;

import com.obtatec.freya.gallery.core.gl.BitmapTexture;

public final class GifFrame {

    public int delay;
    Bitmap bitmap;
    public BitmapTexture texture;

    /**
     * Recycles the texture and then the bitmap and nulls both, so a second call does nothing.
     */
    public final void release() {
        if (texture != null) {
            texture.recycle();
            texture = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
