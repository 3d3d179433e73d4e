package com.obtatec.freya.gallery.core.ui;

/**
 * The point a grid page opens from (the centre of the slot tapped on the previous page), in the
 * root view's coordinates. The top offset is where the grid starts in the root view, so the point
 * in grid coordinates is (x, y - topOffset).
 */
public class CenterPoint {
    private int x;
    private int y;
    private int topOffset;

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /** X in the grid's coordinates. */
    int getX() {
        return x;
    }

    /** Y in the grid's coordinates. */
    int getY() {
        return y - topOffset;
    }
}
