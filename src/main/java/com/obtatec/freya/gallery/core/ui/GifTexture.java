/*
 * Presents an animated GIF as a Texture whose size is fixed by the decoder at construction.
 * Drawing delegates to the bitmap texture of the front frame, which is held by the
 * GifTextureDecoder that this class creates. The draw is skipped while that texture is missing or
 * not yet ready, so a frame that is still uploading leaves the area untouched. release frees the
 * decoder together with its frames.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.RectF;

import com.obtatec.freya.gallery.core.gif.GifDecoder;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.gl.TextureUploader;
import com.obtatec.freya.gallery.core.util.ThreadPool;

public final class GifTexture implements Texture {

    public GifTexture(ThreadPool threadPool, GifDecoder decoder, TextureUploader uploader) {
        // The size is captured once, so getWidth and getHeight keep returning it even after
        // release.
        width = decoder.getWidth();
        height = decoder.getHeight();
        this.decoder = new GifTextureDecoder(threadPool, decoder, uploader);
    }

    public GifTextureDecoder decoder;

    private int width;
    private int height;

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final void draw(GLCanvas canvas, int x, int y, int w, int h) {
        final BitmapTexture bitmap = decoder.frontFrame.texture;
        if (bitmap != null && bitmap.isReady()) {
            bitmap.draw(canvas, x, y, w, h);
        }
    }

    @Override
    public final void drawRegion(GLCanvas canvas, RectF source, RectF target) {
        final BitmapTexture bitmap = decoder.frontFrame.texture;
        if (bitmap != null && bitmap.isReady()) {
            bitmap.draw(canvas, source, target);
        }
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final void release() {
        decoder.release();
    }
}
