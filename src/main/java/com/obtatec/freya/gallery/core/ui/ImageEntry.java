/*
 * One textured rectangle in a transition. draw moves its screen rectangle linearly from startRect
 * to endRect by the caller's ratio. For edges 1 to 4, it shows only a strip of the texture whose
 * size follows progress, which its own EntryAnimation sets. Nothing is drawn while the texture is
 * missing or not ready.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.animation.OvershootInterpolator;

import com.obtatec.freya.gallery.core.anim.TimedAnimation;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;

public final class ImageEntry {
    Bitmap bitmap;
    BitmapTexture texture;
    TimedAnimation animation;
    RectF startRect;
    RectF endRect;
    /**
     * Share of the texture shown, from 0 to 1, for non-zero edges. Only EntryAnimation writes it.
     */
    float progress;
    int edge = 0;
    boolean reversed = false;

    public ImageEntry(BitmapTexture placeholder, RectF startRect, RectF endRect, int edge) {
        this.texture = placeholder;
        this.startRect = startRect;
        this.endRect = endRect;
        this.edge = edge;
    }

    public final void draw(GLCanvas canvas, float ratio) {
        if (this.texture != null && this.texture.isReady()) {
            // The animation is built on the first frame the texture is ready, so the reveal starts
            // after upload. An OvershootInterpolator with tension 0 eases out without
            // overshooting.
            if (this.edge != 0 && this.animation == null) {
                this.animation = new EntryAnimation(this);
                this.animation.interpolator = new OvershootInterpolator(0.0F);
                this.animation.duration = 180;
                this.animation.startTime = -1L;
            }

            if (this.animation != null) {
                this.animation.step(AnimationTime.currentTime);
            }

            float progress = this.progress;
            int width = this.texture.getWidth();
            int height = this.texture.getHeight();
            RectF sourceRect = null;
            // Edges 1 and 3 keep the bottom or right part of the texture; edges 2 and 4 keep the
            // top or left part. Example: progress 0.5 on a 200-high texture with edge 1 uses rows
            // 100 to 200.
            switch (this.edge) {
                case 0:
                    sourceRect = new RectF(0.0F, 0.0F, (float) width, (float) height);
                    break;
                case 1:
                    sourceRect = new RectF(0.0F, (float) height - (float) height * progress, (float) width, (float) height);
                    break;
                case 2:
                    sourceRect = new RectF(0.0F, 0.0F, (float) width, (float) height * progress);
                    break;
                case 3:
                    sourceRect = new RectF((float) width - progress * (float) width, 0.0F, (float) width, (float) height);
                    break;
                case 4:
                    sourceRect = new RectF(0.0F, 0.0F, (float) width * progress, (float) height);
            }

            RectF targetRect = new RectF();
            float left = this.startRect.left;
            // Each side moves linearly. Example: at ratio 0.25, a left edge going from 0 to 100
            // sits at 25.
            float curLeft = (this.endRect.left - this.startRect.left) * ratio + left;
            float top = this.startRect.top;
            float curTop = (this.endRect.top - this.startRect.top) * ratio + top;
            float right = this.startRect.right;
            float curRight = (this.endRect.right - this.startRect.right) * ratio + right;
            float bottom = this.startRect.bottom;
            float curBottom = (this.endRect.bottom - this.startRect.bottom) * ratio + bottom;
            // The scale is the current rectangle's size divided by the full texture size, not by
            // sourceRect's size.
            BitmapTexture.transformRect(targetRect, sourceRect, 0.0F, 0.0F, curLeft, curTop,
                    (curRight - curLeft) / (float) this.texture.getWidth(), (curBottom - curTop) / (float) this.texture.getHeight());
            this.texture.draw(canvas, sourceRect, targetRect);
        }
    }

    /**
     * The animation is dropped only when the direction actually changes. The next ready draw then
     * builds a new one.
     */
    final void setReversed(boolean reversed) {
        if (this.reversed != reversed) {
            this.reversed = reversed;
            this.animation = null;
        }

    }
}
