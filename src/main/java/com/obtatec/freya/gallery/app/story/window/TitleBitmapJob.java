package com.obtatec.freya.gallery.app.story.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.view.StoryTitleSpec;
import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.Job;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Draws the title row of one day group into a bitmap of the spec's thumb size: on the left the
 * day of month (or "Today"/"Yesterday") and the month with its year, then the address label, and
 * the item count at the right edge. Returns null when cancelled or when the size is empty.
 */
final class TitleBitmapJob implements Job {
    private final LayoutConfig config;
    private final Context context;
    private final long timeMillis;
    private final String label;
    private final String countText;

    TitleBitmapJob(LayoutConfig config, Context context, long timeMillis, String label,
            String countText) {
        this.config = config;
        this.context = context;
        this.timeMillis = timeMillis;
        this.label = label;
        this.countText = countText;
    }

    /** The first text of the title: "Today", "Yesterday" or the day of month. */
    static String getDayText(Context context, long timeMillis) {
        int[] fields = IntentUtils.toDateFields(timeMillis);
        if (IntentUtils.equalFields(fields, IntentUtils.currentFields())) {
            return context.getString(R.string.story_title_today);
        }
        if (IntentUtils.equalFields(fields, IntentUtils.yesterdayFields())) {
            return context.getString(R.string.story_title_yesterday);
        }
        return String.valueOf(fields[2]);
    }

    /** The month with its year in the configured locale. */
    static String getMonthYearText(LayoutConfig config, long timeMillis) {
        return new SimpleDateFormat(config.getMonthYearPattern(), config.getLocale())
                .format(new Date(timeMillis));
    }

    @Override
    public Object run(CancelSignal signal) {
        StoryTitleSpec spec = config.spec;
        int width = spec.thumbWidth;
        int height = spec.thumbHeight;
        if (width <= 0 || height <= 0 || signal.isCancelled()) {
            return null;
        }
        Bitmap bitmap = BitmapPool.getInstance().get(width, height);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(spec.bgColor);
        Canvas canvas = new Canvas(bitmap);
        int baseline = height - spec.bottomPadding;

        // Day (or today/yesterday), then month and year, along one baseline.
        float x = spec.leftPadding;
        String day = getDayText(context, timeMillis);
        canvas.drawText(day, x, baseline, config.dayPaint);
        x += config.dayPaint.measureText(day) + spec.monthYearGap;
        String monthYear = getMonthYearText(config, timeMillis);
        canvas.drawText(monthYear, x, baseline, config.monthYearPaint);
        x += config.monthYearPaint.measureText(monthYear) + spec.gap;

        // The count at the right edge; the label gets the room between.
        TextPaint other = config.otherPaint;
        float right = width - spec.rightPadding;
        if (countText != null && !countText.isEmpty()) {
            float countWidth = other.measureText(countText);
            canvas.drawText(countText, right - countWidth, baseline, other);
            right -= countWidth + spec.gap;
        }
        if (label != null && !label.isEmpty() && right > x) {
            CharSequence text = TextUtils.ellipsize(label, other, right - x, TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), x, baseline, other);
        }
        if (signal.isCancelled()) {
            BitmapPool.getInstance().put(bitmap);
            return null;
        }
        return bitmap;
    }
}
