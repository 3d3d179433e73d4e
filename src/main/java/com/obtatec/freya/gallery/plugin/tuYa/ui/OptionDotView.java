/*
 * Draws a dot from the given diameter, shrunk when needed to fit the view, with a gray outline one
 * density unit wide. The selected state, set from outside, adds a ring in the given colour.
 */
package com.obtatec.freya.gallery.plugin.tuYa.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One option of the size and colour pickers: a filled dot of a given diameter and colour with a
 * thin outline, ringed while selected.
 */
final class OptionDotView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float diameter;

    OptionDotView(Context context, float diameter, int color, int ringColor) {
        super(context);
        this.diameter = diameter;
        float density = context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(color);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(density);
        outlinePaint.setColor(Color.GRAY);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(ringColor);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves two ring stroke widths inside the shorter half side; for example, a 48 px square
        // at density 2 has a ring stroke of 4, so maxRadius is 24 - 8 = 16.
        float maxRadius = Math.min(cx, cy) - ringPaint.getStrokeWidth() * 2;
        // Kept at 1 or more, so a very small view still shows a dot.
        float radius = Math.max(1f, Math.min(diameter / 2f, maxRadius));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, outlinePaint);
        if (isSelected()) {
            // The ring lies two strokes outside the dot but stays at least 1 px inside the view's
            // edge.
            canvas.drawCircle(cx, cy, Math.min(radius + ringPaint.getStrokeWidth() * 2, Math.min(cx, cy) - 1),
                    ringPaint);
        }
    }
}
