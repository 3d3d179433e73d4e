package com.obtatec.freya.gallery.plugin.tuYa.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A doodle shape drawn by one touch gesture with its own paint. By default the gesture spans a
 * box from the down point to the latest point; freehand shapes follow the whole path instead.
 */
public abstract class Shape {

    protected Paint paint;

    protected float startX;
    protected float startY;
    protected float endX;
    protected float endY;

    public Shape(Paint paint) {
        this.paint = paint;
    }

    public abstract void draw(Canvas canvas);

    public void onTouchDown(float x, float y) {
        startX = x;
        startY = y;
        endX = x;
        endY = y;
    }

    public void onTouchMove(float x, float y) {
        endX = x;
        endY = y;
    }

    public void onTouchUp(float x, float y) {
        endX = x;
        endY = y;
    }
}
