package com.obtatec.freya.gallery.app.story.window;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.format.DateFormat;

import com.obtatec.freya.gallery.app.story.view.StoryTitleSpec;
import com.obtatec.freya.gallery.core.app.StoryConfig;

import java.util.Locale;

/**
 * Text set-up of the story title rows: the paints of the day, month-year and other text made from
 * the StoryTitleSpec, and the locale the dates are written in (set by configure). Shared by the
 * TitleBitmapJobs of one title window; the paints are only read by them.
 */
final class LayoutConfig {
    final StoryTitleSpec spec;
    final TextPaint dayPaint;
    final TextPaint monthYearPaint;
    final TextPaint otherPaint;
    private volatile Locale locale = Locale.getDefault();
    private volatile String monthYearPattern;

    LayoutConfig(Context context) {
        spec = StoryConfig.getInstance(context).titleStyle;
        dayPaint = newTextPaint(spec.monthSize, spec.monthColor);
        dayPaint.setTypeface(Typeface.DEFAULT_BOLD);
        monthYearPaint = newTextPaint(spec.yearSize, spec.yearColor);
        otherPaint = newTextPaint(spec.otherSize, spec.otherColor);
        configure(locale);
    }

    /** An anti-aliased paint for text of the size (pixels) and colour. */
    static TextPaint newTextPaint(int textSize, int color) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        return paint;
    }

    /** Dates are written as the locale writes a month with its year ("Mar 2024", "2024年3月"). */
    void configure(Locale locale) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        this.locale = l;
        String pattern;
        try {
            pattern = DateFormat.getBestDateTimePattern(l, "yMMM");
        } catch (RuntimeException e) {
            pattern = "MMM yyyy";
        }
        monthYearPattern = pattern;
    }

    Locale getLocale() {
        return locale;
    }

    String getMonthYearPattern() {
        return monthYearPattern;
    }
}
