package com.obtatec.freya.gallery.core.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Single-line text drawn into bitmaps: a paint, and text cut with an ellipsis to a width.
 */
public final class TextRenderer {

    private TextRenderer() {
    }

    /**
     * An anti-aliased paint of the colour and text size (pixels).
     */
    public static TextPaint createPaint(int color, int textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Draws the text with its left at x and the top of its line at top, cut with an ellipsis so
     * it fits in maxWidth pixels.
     */
    public static void drawText(Canvas canvas, int x, int top, String text, int maxWidth,
            TextPaint paint) {
        if (text == null || maxWidth <= 0) {
            return;
        }
        CharSequence shown = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        canvas.drawText(shown, 0, shown.length(), x, top - metrics.ascent, paint);
    }
}
