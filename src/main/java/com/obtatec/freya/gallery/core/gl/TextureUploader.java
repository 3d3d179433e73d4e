package com.obtatec.freya.gallery.core.gl;

import com.obtatec.freya.gallery.core.ui.UiHandler;

/**
 * Makes textures ready for drawing and asks the root for a frame. Bitmaps need no upload when
 * drawing with android.graphics, so a texture is ready as soon as it is added; nothing waits in a
 * queue.
 */
public class TextureUploader {
    private final UiHandler root;

    public TextureUploader(UiHandler root) {
        this.root = root;
    }

    public void add(BitmapTexture texture) {
        texture.setReady(true);
        root.requestRender();
    }

    /**
     * The same as add: with no queue, every texture is ready at once.
     */
    public void addUrgent(BitmapTexture texture) {
        add(texture);
    }

    /**
     * Withdraws the texture: it no longer counts as ready.
     */
    public void remove(BitmapTexture texture) {
        texture.setReady(false);
    }
}
