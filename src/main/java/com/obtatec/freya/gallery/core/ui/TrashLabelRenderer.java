/*
 * Background job that paints a trash item's expiry label into a bitmap: a dark gradient rising
 * from the bottom, an hourglass icon, and text giving the days left, all sized from a shared
 * TrashLabelStyle. The width is read under the style's monitor, and the height comes from the
 * text's font metrics plus the margins. The bitmap is taken from BitmapPool when one is available
 * and created otherwise. A job cancelled before it returns yields null.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obtatec.freya.gallery.app.trash.util.TrashExpiry;
import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

final class TrashLabelRenderer implements Job {

    public TrashLabelRenderer(TrashLabelStyle styles, long time) {
        style = styles;
        timestamp = time;
    }

    final TrashLabelStyle style;
    private final long timestamp;

    private Bitmap render(CancelSignal cancelSignal) {
        final int totalWidth;
        synchronized (style) {
            totalWidth = style.width;
        }

        final int days = TrashExpiry.daysRemaining(timestamp);
        final String text = String.format(style.dayLeftFormat, days);

        final Paint.FontMetricsInt fontMetrics = style.textPaint.getFontMetricsInt();
        final int heightContent = fontMetrics.descent - fontMetrics.ascent;
        // Example: ascent -20, descent 5, marginTop 8 and marginBottom 6 give a height of 8 + 25 +
        // 6 = 39.
        final int totalHeight = style.spec.marginTop + heightContent + style.spec.marginBottom;

        final int iconX = style.spec.hourglassMarginLeft;
        // The icon's top is set so its bottom sits marginTop above the label's bottom edge: with a
        // height of 39, an icon 16 tall and a marginTop of 8, it starts at y 15.
        final int iconY = totalHeight - style.hourglass.getHeight() - style.spec.marginTop;
        final int textX = style.spec.textMarginLeft;
        // vertically centre the text on the icon
        final int textY = iconY + style.hourglass.getHeight() / 2 - (fontMetrics.ascent + heightContent / 2);

        Bitmap bitmap = BitmapPool.getInstance().get(totalWidth, totalHeight);
        if (bitmap != null) {
            // A pooled bitmap may still hold an earlier image, so it is cleared to transparent
            // before drawing.
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint();
        // The gradient runs from 0xAC000000 at the bottom edge to fully transparent at the top.
        paint.setShader(new LinearGradient(0, totalHeight, 0, 0, 0xAC000000, 0x00000000, Shader.TileMode.MIRROR));

        canvas.drawRect(0, 0, totalWidth, totalHeight, paint);
        canvas.drawBitmap(style.hourglass, iconX, iconY, style.textPaint);
        final TextPaint textPaint = style.textPaint;
        synchronized (textPaint) {
            // ellipsize cuts the text to fit the width to the right of textX and ends it with an
            // ellipsis; the shared paint is locked while it is measured and used.
            canvas.drawText(TextUtils.ellipsize(text, textPaint, totalWidth - textX, TextUtils.TruncateAt.END).toString(), textX, textY, textPaint);
        }

        // A cancelled job still draws but returns null instead of the bitmap.
        return cancelSignal.isCancelled() ? null : bitmap;
    }

    @Override
    public final Object run(CancelSignal cancelSignal) {
        return render(cancelSignal);
    }
}
