/*
 * Contract for an animation that is configured with positions, rotation, bounds and from/to
 * rectangles, then drawn at a progress value k, and that frees its resources on release.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

public interface FrameAnimation {
    void release();

    void setPosition(float fromX, float fromY, float toX, float toY);
    void setRotation(int rotation);
    void setBounds(Rect bounds);
    void setRects(RectF from, RectF to);

    void drawFrame(GLCanvas canvas, float k);
}
