package com.obtatec.freya.gallery.core.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.ui.Texture;

import java.util.ArrayList;

/**
 * Drawing API of the content tree. It wraps an android.graphics.Canvas (no OpenGL): matrix
 * operations go to the canvas, and a separate alpha value, multiplied down the tree, is applied to
 * every fill and bitmap.
 */
public class GLCanvas {
    /** save(int) flag: restore() brings back the alpha. */
    private static final int SAVE_FLAG_ALPHA = 1;
    /** save(int) flag: restore() brings back the matrix. */
    private static final int SAVE_FLAG_MATRIX = 2;

    private static final PorterDuffXfermode NO_BLENDING = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    private final Canvas canvas;
    private float alpha = 1.0f;
    /** One entry per save: {flags, saved alpha, canvas save count}. */
    private final ArrayList<float[]> saveStack = new ArrayList<float[]>();

    private final Paint fillPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];

    public GLCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Flags: 1 keeps the alpha, 2 keeps the matrix, for the matching restore().
     */
    public void save(int flags) {
        int saveCount = -1;
        if ((flags & SAVE_FLAG_MATRIX) != 0) {
            saveCount = canvas.save();
        }
        saveStack.add(new float[] {flags, alpha, saveCount});
    }

    public void restore() {
        if (saveStack.isEmpty()) {
            throw new IllegalStateException("restore() without save()");
        }
        final float[] state = saveStack.remove(saveStack.size() - 1);
        final int flags = (int) state[0];
        if ((flags & SAVE_FLAG_ALPHA) != 0) {
            alpha = state[1];
        }
        if ((flags & SAVE_FLAG_MATRIX) != 0) {
            canvas.restoreToCount((int) state[2]);
        }
    }

    public void translate(float x, float y) {
        canvas.translate(x, y);
    }

    /**
     * Turns clockwise on screen by the given degrees about the current origin.
     */
    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    /**
     * Multiplies in a 4x4 column-major matrix (as built for OpenGL). Only its 2D part matters
     * here: x, y and w rows and the x, y and translation columns.
     */
    public void multiplyMatrix(float[] m, int offset) {
        values[Matrix.MSCALE_X] = m[offset];
        values[Matrix.MSKEW_X] = m[offset + 4];
        values[Matrix.MTRANS_X] = m[offset + 12];
        values[Matrix.MSKEW_Y] = m[offset + 1];
        values[Matrix.MSCALE_Y] = m[offset + 5];
        values[Matrix.MTRANS_Y] = m[offset + 13];
        values[Matrix.MPERSP_0] = m[offset + 3];
        values[Matrix.MPERSP_1] = m[offset + 7];
        values[Matrix.MPERSP_2] = m[offset + 15];
        matrix.setValues(values);
        canvas.concat(matrix);
    }

    public void multiplyAlpha(float factor) {
        alpha *= factor;
    }

    /**
     * Fills the rectangle with a colour, under the current alpha.
     */
    public void drawTexture(int x, int y, int width, int height, int argb) {
        final int a = Math.round(Color.alpha(argb) * clampedAlpha());
        if (a <= 0) {
            return;
        }
        fillPaint.setColor((argb & 0x00FFFFFF) | (a << 24));
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    /**
     * Draws the texture into the rectangle (rounded to whole pixels).
     */
    public void drawTexture(float x, float y, float width, float height, Texture texture) {
        final int left = Math.round(x);
        final int top = Math.round(y);
        texture.draw(this, left, top, Math.round(x + width) - left, Math.round(y + height) - top);
    }

    /**
     * Draws the source part of the bitmap stretched onto target, clipped to target, under the
     * current alpha. An opaque bitmap replaces what is below it instead of blending, while the
     * alpha is (nearly) full.
     */
    void drawBitmap(Bitmap bitmap, RectF source, RectF target, boolean opaque) {
        if (bitmap == null || bitmap.isRecycled() || source.width() <= 0 || source.height() <= 0
                || target.width() <= 0 || target.height() <= 0) {
            return;
        }
        final float a = clampedAlpha();
        if (a <= 0) {
            return;
        }
        bitmapPaint.setAlpha(Math.round(a * 255));
        bitmapPaint.setXfermode(opaque && a >= 0.95f ? NO_BLENDING : null);
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.FILL);
        final int saveCount = canvas.save();
        canvas.clipRect(target);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        canvas.restoreToCount(saveCount);
    }

    /** Transitions may overshoot the alpha out of 0..1. */
    private float clampedAlpha() {
        return Math.max(0.0f, Math.min(1.0f, alpha));
    }
}
