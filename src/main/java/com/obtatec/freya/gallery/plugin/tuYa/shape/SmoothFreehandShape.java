/*
 * Same stroke logic as FreehandShape, but it extends Shape directly, so DrawingManager's
 * FreehandShape check in applyToBitmap does not match it and this type alone does not trigger the
 * mosaic layer step.
 */
package com.obtatec.freya.gallery.plugin.tuYa.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class SmoothFreehandShape extends Shape {

    private Path path = null;

    private float lastX;
    private float lastY;

    public SmoothFreehandShape(Paint paint) {
        super(paint);

        path = new Path();
    }

    @Override
    public final void onTouchDown(float x, float y) {
        // Resetting lets one instance start a new stroke without earlier segments.
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public final void onTouchMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Jitter under 4 px on both axes is dropped; curves end at midpoints so consecutive
        // segments join smoothly.
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    @Override
    public final void onTouchUp(float x, float y) {
        // Ends the path at the last accepted point rather than the touch-up point.
        path.lineTo(lastX, lastY);
    }
}
