package com.obtatec.freya.gallery.plugin.tuYa.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Rectangle tool: the outline of the box from the down point to the latest point, whichever way
 * the drag goes.
 */
public final class RectangleShape extends Shape {

    public RectangleShape(Paint paint) {
        super(paint);
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
                Math.max(startX, endX), Math.max(startY, endY), paint);
    }
}
