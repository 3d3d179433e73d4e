/*
 * Draws a circle centred on the middle of the drag box with half the box's diagonal as radius, so
 * the box corners lie on it.
 */
package com.obtatec.freya.gallery.plugin.tuYa.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class CircleShape extends Shape {

    public CircleShape(Paint paint) {
        super(paint);
    }

    @Override
    public final void draw(Canvas canvas) {
        float width = (Math.abs(startX - endX)) / 2;
        float height = (Math.abs(startY - endY)) / 2;
        float x = Math.min(startX, endX) + width;
        float y = Math.min(startY, endY) + height;
        // Dragging from (0,0) to (60,80) gives centre (30,40) and radius 50.
        float radius = (float) Math.sqrt(width * width + height * height);
        canvas.drawCircle(x, y, radius, paint);
    }
}
