package com.obtatec.freya.gallery.core.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text drawn once into its own bitmap, wrapped to a maximum width. The bitmap is as wide as the
 * widest line, so callers can centre it by getWidth().
 */
public class StringTexture extends BitmapTexture {
    private final Bitmap textBitmap;

    private StringTexture(Bitmap bitmap) {
        super(bitmap);
        textBitmap = bitmap;
    }

    /**
     * Lines wrap at maxWidth and are aligned within it; the bitmap keeps that alignment between
     * lines of different widths.
     */
    public static StringTexture create(String text, int maxWidth, int textSize, int color,
            Layout.Alignment alignment) {
        final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        final String shownText = text == null ? "" : text;
        final StaticLayout layout = StaticLayout.Builder
                .obtain(shownText, 0, shownText.length(), paint, Math.max(1, maxWidth))
                .setAlignment(alignment)
                .build();

        float left = Float.MAX_VALUE;
        float right = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            left = Math.min(left, layout.getLineLeft(i));
            right = Math.max(right, layout.getLineRight(i));
        }
        if (left > right) {
            left = 0;
        }
        final int width = Math.max(1, (int) Math.ceil(right - left));
        final int height = Math.max(1, layout.getHeight());

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.translate(-left, 0);
        layout.draw(canvas);
        return new StringTexture(bitmap);
    }

    /**
     * The text bitmap belongs to this texture, so it is freed too.
     */
    @Override
    public void recycle() {
        super.recycle();
        textBitmap.recycle();
    }
}
