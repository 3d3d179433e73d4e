/*
 * Pans a window across a large bitmap texture frame by frame, and draws a second, tiled texture
 * along the bottom. updateBounds picks the motion from the texture and view sizes: mode 2 bounces
 * the window left and right, mode 1 up and down, and mode 0 holds it centred. drawMain advances
 * one step per call and invalidates the view, so drawing keeps itself going. It fires the
 * animation callback once per round trip, or every 200 frames in mode 0. Nothing is drawn until
 * setViewSize and setBitmaps have supplied a size and a main bitmap.
 */
package com.obtatec.freya.gallery.app.home;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.anim.OnAnimationEnd;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.gl.TiledTexture;
import com.obtatec.freya.gallery.core.ui.ContentView;

public final class PanoramaRenderer {
    private int step = 1;
    private int phase = 0;
    private int frames = 0;
    private ContentView view;
    private int viewWidth;
    private int viewHeight;
    private BitmapTexture mainTexture;
    private TiledTexture sideTexture;
    private RectF contentBounds;
    private RectF clipBounds;
    private int mode = 0;

    OnAnimationEnd animation;

    public PanoramaRenderer(ContentView view) {
        this.view = view;
        contentBounds = new RectF();
        clipBounds = new RectF();
    }

    /**
     * With limit 0 and phase starting at 0, the first branch runs on every call, so delta passes
     * through unchanged.
     */
    private int applyStepLimit(int delta) {
        final int limit = 0;
        if (phase == limit) {
            phase = 0;
            return delta;
        }
        phase++;
        return 0;
    }

    private void notifyAnimation() {
        if (animation != null) animation.onAnimationEnd();
    }

    private void updateBounds() {
        if (viewWidth == 0 || viewHeight == 0 || mainTexture == null) return;

        // A texture more than 200 pixels wider than the view pans sideways; otherwise one more
        // than 200 pixels taller pans vertically. For a 1080 by 600 view, a 1500 by 700 texture
        // gives mode 2 and a 1200 by 900 texture gives mode 1.
        final int padding = 200;
        int contentWidth, mimimumHeight, newMode;

        // A new RectF is empty, so the first call starts the window at the view rectangle.
        if (contentBounds.isEmpty()) {
            contentWidth = mainTexture.getWidth();
            mimimumHeight = mainTexture.getHeight();
            contentBounds.set(0, 0, viewWidth, viewHeight);
            step = 1;
            mode = 0;
            if (contentWidth > viewWidth + padding) mode = 2;
            else if (mimimumHeight > viewHeight + padding) mode = 1;
        } else {
            contentWidth = mainTexture.getWidth();
            mimimumHeight = mainTexture.getHeight();
            frames = 0;
            newMode = contentWidth > viewWidth + padding ? 2 :
                    mimimumHeight > viewHeight + padding ? 1 : 0;
            // If the mode stays the same, the current window is trimmed to the new texture instead
            // of restarting the pan.
            if (mode == newMode) {
                contentBounds.intersect(0, 0, contentWidth, mimimumHeight);
            } else {
                mode = newMode;
                contentBounds.set(0, 0, viewWidth, viewHeight);
                step = 1;
            }
        }
    }

    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateBounds();
    }

    public final void setBitmaps(Bitmap main, Bitmap side) {
        // The swap runs under the view's render lock, which is released in finally even if
        // creating a texture throws. A null main leaves no texture, and drawMain then draws
        // nothing.
        view.lockRender();
        try {
            if (mainTexture != null) {
                mainTexture.recycle();
                mainTexture = null;
            }
            if (main != null) {
                mainTexture = new BitmapTexture(main);
                updateBounds();
            }
            if (sideTexture != null) {
                sideTexture.recycle();
                sideTexture = null;
            }
            if (side != null) {
                sideTexture = new TiledTexture(side);
                sideTexture.opaque = false;
            }
            view.invalidate();
        } finally {
            view.unlockRender();
        }
    }

    final void drawMain(GLCanvas canvas, int height) {
        if (mainTexture == null || viewWidth == 0 || viewHeight == 0) return;
        final int w = this.viewWidth;
        final int h = this.viewHeight;
        final int bitmapWidth = mainTexture.getWidth();
        final int bitmapHeight = mainTexture.getHeight();
        RectF bounds = this.contentBounds;
        if (mode == 2) {
            //左右滑动
            if (step > 0) {
                // The window moves right until the next step would reach the texture's right edge,
                // then snaps to that edge and reverses. A 1500-wide texture in a 1080-wide view
                // takes about 420 frames each way at step 1.
                if (bounds.right + step < bitmapWidth) {
                    bounds.offset(applyStepLimit(step), 0);
                } else {
                    step = -step;
                    bounds.set((bitmapWidth - w), bounds.top, bitmapWidth, bounds.bottom);
                }
            } else if (bounds.left + step > 0) {
                bounds.offset(applyStepLimit(step), 0);
            } else {
                // Only the return to the starting edge fires the callback, here and for the top
                // edge in mode 1, so it fires once per full back-and-forth.
                step = -step;
                bounds.set(0, bounds.top, w, bounds.bottom);
                notifyAnimation();
            }
        } else if (mode == 1) {
            //上下滑动
            if (step > 0) {
                if (bounds.bottom + step < bitmapHeight) {
                    bounds.offset(0, applyStepLimit(step));
                } else {
                    step = -step;
                    bounds.set(bounds.left, (bitmapHeight - h), bounds.right, bitmapHeight);
                }
            } else if (bounds.top + step > 0) {
                bounds.offset(0, applyStepLimit(step));
            } else {
                step = -step;
                bounds.set(bounds.left, 0, bounds.right, h);
                notifyAnimation();
            }
        } else {
            // The window is centred on the texture; x or y goes negative when the texture is
            // smaller than the view.
            float x = (bitmapWidth - w) / 2f;
            float y = (bitmapHeight - h) / 2f;
            bounds.set(x, y, x + w, y + h);
            final int framePerStep = 200;
            // frames starts at 0 and is incremented after the check, so the first callback comes
            // on the 201st call and later ones every 200 calls.
            if (frames - framePerStep == 0) {
                frames = 0;
                notifyAnimation();
            }
            frames++;
        }

        view.invalidate();

        // When the target is taller than the view, clip widens by the same factor, split evenly
        // between both sides. A 1080 by 600 view drawn at height 750 gives s = 1.25, half = 135,
        // and a clip from -135 to 1215.
        float s = (height > h) ? (float) height / h : 1f;
        RectF clip = this.clipBounds;
        float half = (s * w - w) / 2f;
        clip.set(-half, 0, half + w, height);
        mainTexture.draw(canvas, bounds, clip);
    }

    final void drawSide(GLCanvas canvas, int height) {
        if (mainTexture != null) {
            if (sideTexture != null) {
                int h = sideTexture.getHeight();
                // Bottom-aligns the side texture: at height 750, a 200-pixel-tall texture starts
                // at y 550. Nothing is drawn without a main texture.
                int y = height - h;
                final int x = 0;
                sideTexture.draw(canvas, x, y);
            }
        }
    }
}
