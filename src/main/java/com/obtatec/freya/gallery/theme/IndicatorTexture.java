package com.obtatec.freya.gallery.theme;

import android.graphics.RectF;

import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.Texture;

/**
 * Look of the home page indicator bar in one theme: a plain colour.
 */
public class IndicatorTexture {
    private final Texture texture;

    public IndicatorTexture(int color) {
        texture = new ColorTexture(color);
    }

    /**
     * A texture that fills whatever rectangle it is drawn into with the theme colour.
     */
    public Texture getTexture() {
        return texture;
    }

    private static final class ColorTexture implements Texture {
        private final int color;

        ColorTexture(int color) {
            this.color = color;
        }

        /** One pixel, stretched to any size. */
        @Override
        public int getWidth() {
            return 1;
        }

        @Override
        public int getHeight() {
            return 1;
        }

        @Override
        public void draw(GLCanvas canvas, int x, int y, int w, int h) {
            canvas.drawTexture(x, y, w, h, color);
        }

        @Override
        public void drawRegion(GLCanvas canvas, RectF source, RectF target) {
            final int left = Math.round(target.left);
            final int top = Math.round(target.top);
            canvas.drawTexture(left, top, Math.round(target.right) - left, Math.round(target.bottom) - top, color);
        }

        /** A colour holds nothing to free. */
        @Override
        public void release() {
        }
    }
}
