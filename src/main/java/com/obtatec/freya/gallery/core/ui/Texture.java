package com.obtatec.freya.gallery.core.ui;

import android.graphics.RectF;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

/**
 * Something drawable through a GLCanvas with a size of its own.
 */
public interface Texture {
    int getWidth();

    int getHeight();

    /** Draws the whole texture stretched onto the rectangle. */
    void draw(GLCanvas canvas, int x, int y, int w, int h);

    /** Draws the source part (in texture pixels) stretched onto target. */
    void drawRegion(GLCanvas canvas, RectF source, RectF target);

    void release();
}
