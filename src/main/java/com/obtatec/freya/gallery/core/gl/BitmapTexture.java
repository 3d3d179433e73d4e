package com.obtatec.freya.gallery.core.gl;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A texture over a Bitmap. The bitmap stays the caller's: recycle() only lets go of it, so a caller
 * may hand the bitmap back to a pool. It is ready once a TextureUploader took it or it was first
 * drawn (as an upload on first use would be).
 */
public class BitmapTexture {
    private Bitmap bitmap;
    private final int width;
    private final int height;
    private volatile boolean ready;
    private final RectF sourceRect = new RectF();
    private final RectF targetRect = new RectF();

    public BitmapTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * False again after recycle().
     */
    public boolean isReady() {
        return ready && bitmap != null;
    }

    final void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Whether drawing may skip blending; plain bitmap textures blend. */
    boolean isOpaque() {
        return false;
    }

    /**
     * Draws the source region (in bitmap pixels) stretched onto target.
     */
    public void draw(GLCanvas canvas, RectF source, RectF target) {
        final Bitmap b = bitmap;
        if (b == null) {
            return;
        }
        ready = true;
        canvas.drawBitmap(b, source, target, isOpaque());
    }

    /**
     * Draws the whole bitmap stretched onto the rectangle.
     */
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        sourceRect.set(0, 0, width, height);
        targetRect.set(x, y, x + w, y + h);
        draw(canvas, sourceRect, targetRect);
    }

    /**
     * Draws the whole bitmap at its natural size with its top-left at (x, y).
     */
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, width, height);
    }

    /**
     * Lets go of the bitmap (without recycling it); nothing is drawn afterwards.
     */
    public void recycle() {
        bitmap = null;
        ready = false;
    }

    /**
     * out = (in - (inX0, inY0)) scaled by (sx, sy), then moved to (outX0, outY0), side by side.
     */
    public static void transformRect(RectF out, RectF in, float inX0, float inY0,
            float outX0, float outY0, float sx, float sy) {
        out.set((in.left - inX0) * sx + outX0, (in.top - inY0) * sy + outY0,
                (in.right - inX0) * sx + outX0, (in.bottom - inY0) * sy + outY0);
    }
}
