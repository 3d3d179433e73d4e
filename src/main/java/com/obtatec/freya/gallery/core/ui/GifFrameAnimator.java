/*
 * Draws a GIF's current front frame on a path from one rectangle to another as progress goes from
 * 0 to 1, with optional rotation. The longer side of the frame is cropped towards a square as
 * progress grows. setRects must come before setBounds or drawFrame, because both read the stored
 * rectangles. setPosition sets the path of the rotation centre, and setBounds later replaces its
 * end point. release hands the decoder's cleanup off and drops the reference.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;

public final class GifFrameAnimator implements FrameAnimation {

    private GifTextureDecoder decoder;

    private RectF fromRect;
    private RectF toRect;

    private int rotation = 0;

    private float startX;
    private float endX;
    private float startY;
    private float endY;

    public GifFrameAnimator(GifTextureDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public final void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Override
    public final void setPosition(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public final void setBounds(Rect rect) {
        // Edits the stored to rectangle in place, so the caller's RectF passed to setRects changes
        // as well. The bounds are widened on the axis where that rectangle is longer: a 200x100 to
        // rectangle gives a delta of 50, so bounds 0,0,100,100 become -50,0,150,100.
        final RectF adjustedRect = toRect;
        final float width = adjustedRect.width();
        final float height = adjustedRect.height();
        final float delta = Math.abs(width - height) / 2f;
        if (width > height) {
            adjustedRect.set(rect.left - delta, rect.top, rect.right + delta, rect.bottom);
        } else {
            adjustedRect.set(rect.left, rect.top - delta, rect.right, rect.bottom + delta);
        }

        endX = adjustedRect.centerX();
        endY = adjustedRect.centerY();
    }

    @Override
    public final void setRects(RectF from, RectF to) {
        fromRect = from;
        toRect = to;
    }

    @Override
    public final void drawFrame(GLCanvas canvas, float progress) {
        // Nothing is drawn while the front frame has no texture yet.
        final BitmapTexture bitmap = decoder.frontFrame.texture;
        if (bitmap != null) {
            if (rotation != 0) {
                // rotate about the interpolated centre
                canvas.save(2);
                // The rotation centre moves linearly: with start 0, end 100 and progress 0.25, the
                // centre is at 25.
                final float centerX = startX + progress * (endX - startX);
                final float centerY = startY + progress * (endY - startY);
                // Translating to the centre, rotating, then translating back turns the frame about
                // that point and not about the canvas origin.
                canvas.translate(centerX, centerY);
                canvas.rotate(rotation);
                canvas.translate(-centerX, -centerY);
            }

            final int frameWidth = decoder.gifDecoder.getWidth();
            final int frameHeight = decoder.gifDecoder.getHeight();
            // crop the longer side towards a square as progress grows
            final float delta = Math.abs((float) frameWidth - frameHeight) / 2f;
            final RectF crop;
            if (frameWidth > frameHeight) {
                // Example: for a 200x100 frame the delta is 50, so at progress 0.5 the crop spans
                // x 25 to 175, and at progress 1 it is the central 100x100 square.
                crop = new RectF(delta * progress, 0f, frameWidth - delta * progress, frameHeight);
            } else {
                crop = new RectF(0f, delta * progress, frameWidth, frameHeight - delta * progress);
            }

            final RectF temp = new RectF();
            // Each edge moves linearly from fromRect to toRect: at progress 0.5, left edges 0 and
            // 40 give 20.
            final float newLeft = fromRect.left + (toRect.left - fromRect.left) * progress;
            final float newTop = fromRect.top + (toRect.top - fromRect.top) * progress;
            final float newRight = fromRect.right + (toRect.right - fromRect.right) * progress;
            final float newBottom = fromRect.bottom + (toRect.bottom - fromRect.bottom) * progress;
            // The last two arguments are per-axis scales from frame pixels to the interpolated
            // rectangle; a 200-wide frame drawn into a 100-wide rectangle gives 0.5.
            BitmapTexture.transformRect(temp, crop, 0f, 0f, newLeft, newTop, (newRight - newLeft) / decoder.gifDecoder.getWidth(),
                    (newBottom - newTop) / decoder.gifDecoder.getHeight());

            bitmap.draw(canvas, crop, temp);
            // The restore is paired with the save above, which runs only when rotating.
            if (rotation != 0) {
                canvas.restore();
            }
        }
    }
}
