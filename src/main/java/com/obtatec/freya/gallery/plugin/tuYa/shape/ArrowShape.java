/*
 * Draws a straight line from the drag start to its end plus a two-stroke arrowhead at the end,
 * whose wings are the shaft direction rotated by plus and minus atan(0.5) and scaled to a fixed
 * length of about 22.4 px.
 */
package com.obtatec.freya.gallery.plugin.tuYa.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 箭头
 */
public final class ArrowShape extends Shape {

    public ArrowShape(Paint paint) {
        super(paint);
    }

    @Override
    public final void draw(Canvas canvas) {
        float sx = startX;
        float sy = startY;
        float ex = endX;
        float ey = endY;
        //设置箭头角度
        double arrow_angle = Math.atan(0.5D);
        //设置箭头线长度
        double arrow_length = Math.sqrt(500.0D);
        // Subtracting each rotated vector from the end point puts the wing tips behind the tip:
        // for a shaft pointing along +x they land at (ex-20, ey-10) and (ex-20, ey+10).
        double[] aPoint = rotateVector(ex - sx, ey - sy, arrow_angle, arrow_length);
        double[] bPoint = rotateVector(ex - sx, ey - sy, -arrow_angle, arrow_length);
        float a_x = (float) (ex - aPoint[0]);
        float a_y = (float) (ey - aPoint[1]);
        float b_x = (float) (ex - bPoint[0]);
        float b_y = (float) (ey - bPoint[1]);

        canvas.drawLine(sx, sy, ex, ey, paint);
        Path path = new Path();
        path.moveTo(a_x, a_y);
        path.lineTo(ex, ey);
        path.lineTo(b_x, b_y);
        canvas.drawPath(path, paint);
    }

    /**
     * 计算旋转后的向量
     */
    private static double[] rotateVector(float sx, float sy, double angle, double newLen) {
        // 2D rotation by angle, then rescaled to newLen; when start equals end, d is 0 and the
        // division yields NaN.
        double v_x = sx * Math.cos(angle) - sy * Math.sin(angle);
        double v_y = sx * Math.sin(angle) + sy * Math.cos(angle);
        double d = Math.sqrt(v_x * v_x + v_y * v_y);
        v_x = v_x / d * newLen;
        v_y = v_y / d * newLen;
        double[] resultVector = new double[2];
        resultVector[0] = v_x;
        resultVector[1] = v_y;
        return resultVector;
    }
}
