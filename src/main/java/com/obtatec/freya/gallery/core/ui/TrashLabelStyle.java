/*
 * Builds the drawing resources for trash labels once: a text paint sized and coloured from the
 * spec, the hourglass bitmap and the localized days-left format string. TrashLabelRenderer reads
 * these fields directly. Of all the fields, only width changes after construction.
 */
package com.obtatec.freya.gallery.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;

import com.obtatec.freya.gallery.R;

public final class TrashLabelStyle {

    public TrashLabelStyle(Context context, TrashLabelSpec styleResources) {
        spec = styleResources;

        final int textSize = styleResources.textSize;
        final int color = styleResources.textColor;
        final TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        textPaint = paint;
        hourglass = BitmapFactory.decodeResource(context.getResources(), R.mipmap.hourglass);
        dayLeftFormat = context.getResources().getString(R.string.trash_label_dayleft);
    }

    final TextPaint textPaint;
    final Bitmap hourglass;
    final String dayLeftFormat;
    final TrashLabelSpec spec;
    /**
     * The label width. TrashLabelRenderer reads it under this object's monitor, which is why
     * setWidth is synchronized.
     */
    int width;

    /**
     * An equal value leaves the field untouched.
     */
    public final synchronized void setWidth(int newWidth) {
        if (width != newWidth) {
            width = newWidth;
        }
    }
}
