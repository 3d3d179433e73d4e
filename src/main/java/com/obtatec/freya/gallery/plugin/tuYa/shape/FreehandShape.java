/*
 * Builds a finger stroke as a Path of quadratic segments: onTouchDown restarts it, onTouchMove
 * extends it, onTouchUp ends it, and draw renders it. DrawingManager.applyToBitmap checks for this
 * class and, since it is not final, its subclasses.
 */
package com.obtatec.freya.gallery.plugin.tuYa.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class FreehandShape extends Shape {

    private Path path = null;

    private float lastX;
    private float lastY;

    public FreehandShape(Paint paint) {
        super(paint);

        path = new Path();
    }

    @Override
    public final void onTouchDown(float x, float y) {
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
        // Moves under 4 px on both axes are skipped; each accepted point controls a curve ending
        // at the midpoint, so from (0,0) to (10,2) the curve ends at (5,1).
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    @Override
    public final void onTouchUp(float x, float y) {
        // Closes the gap from the last midpoint to the last accepted point; the touch-up
        // coordinates are not used.
        path.lineTo(lastX, lastY);
    }
}
