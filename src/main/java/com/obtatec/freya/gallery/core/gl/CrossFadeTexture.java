package com.obtatec.freya.gallery.core.gl;

import android.graphics.RectF;

import com.obtatec.freya.gallery.core.ui.AnimationTime;

/**
 * Fades from one texture to another over duration ms of frame time, counted from the first draw.
 */
public class CrossFadeTexture {
    public int duration = 300;

    private final BitmapTexture from;
    private final BitmapTexture to;
    private long startTime = -1;
    private final RectF fromSource = new RectF();

    public CrossFadeTexture(BitmapTexture from, BitmapTexture to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The source rectangle is in the target texture's pixels; the same relative part of the old
     * texture is drawn beneath, and the new one over it with a growing alpha.
     */
    public void draw(GLCanvas canvas, RectF source, RectF target) {
        if (startTime == -1) {
            startTime = AnimationTime.currentTime;
        }
        final float progress = getProgress();

        final float sx = (float) from.getWidth() / to.getWidth();
        final float sy = (float) from.getHeight() / to.getHeight();
        BitmapTexture.transformRect(fromSource, source, 0, 0, 0, 0, sx, sy);
        from.draw(canvas, fromSource, target);

        canvas.save(1);
        canvas.multiplyAlpha(progress);
        to.draw(canvas, source, target);
        canvas.restore();
    }

    /**
     * True until duration ms have passed since the first draw.
     */
    public boolean isAnimating() {
        return startTime == -1 || AnimationTime.currentTime - startTime < duration;
    }

    private float getProgress() {
        if (duration <= 0) {
            return 1.0f;
        }
        final float progress = (float) (AnimationTime.currentTime - startTime) / duration;
        return Math.max(0.0f, Math.min(1.0f, progress));
    }
}
