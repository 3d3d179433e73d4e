/*
 * Reads the header's colors, text sizes, heights and paddings, plus the layout of a date block,
 * from resources into one object shared by all callers. Three values come as min and max pairs:
 * the title color, the icon color and the title text size. Only the two ends of each pair are
 * stored here. The date values come in two sets, named Chinese and overseas, and the two sets
 * describe different numbers of lines.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;

public final class HeadConfig {

    private static HeadConfig instance;

    /**
     * Colors are packed ARGB ints, as Resources.getColor returns them.
     */
    public int titleColorMin;
    public int titleColorMax;
    public int iconColorMin;
    public int iconColorMax;
    public int overlayBgColor;
    /**
     * Sizes and paddings are whole pixels from getDimensionPixelSize, which rounds the dimension
     * and never turns a nonzero size into 0.
     */
    public int titleTextMinSize;
    public int titleTextMaxSize;
    public int contentHeight;
    public int titleHeight;
    public int titleTextLeftPadding;
    public int titleTextTopPadding;
    public int iconRightPadding;
    public int iconTopPadding;

    public int dateRightPadding;
    public int dateChineseLine3BottomPadding;
    public int dateChineseLine2BottomPadding;
    public int dateOverseasLine3BottomPadding;
    public int dateOverseasLine2BottomPadding;
    public int dateOverseasLine1BottomPadding;

    public int dateBgHeight;

    /**
     * One color covers every Chinese date line; each overseas line has its own color.
     */
    public int dateChineseColor;
    public int dateOverseasLine1Color;
    public int dateOverseasLine2Color;
    public int dateOverseasLine3Color;

    public int dateChineseLine2Size;
    public int dateChineseLine3Size;
    public int dateOverseasLine1Size;
    public int dateOverseasLine2Size;
    public int dateOverseasLine3Size;

    /**
     * All fields are public and not final, so a write after construction changes the value for
     * every holder of the single instance.
     */
    private HeadConfig(Context context) {
        final Resources resources = context.getResources();
        titleColorMin = resources.getColor(R.color.head_title_min_color);
        titleColorMax = resources.getColor(R.color.head_title_max_color);
        iconColorMin = resources.getColor(R.color.head_icon_min_color);
        iconColorMax = resources.getColor(R.color.head_icon_max_color);
        overlayBgColor = resources.getColor(R.color.head_overlay_bg_color);
        titleTextMinSize = resources.getDimensionPixelSize(R.dimen.head_title_text_min_size);
        titleTextMaxSize = resources.getDimensionPixelSize(R.dimen.head_title_text_max_size);
        contentHeight = resources.getDimensionPixelSize(R.dimen.head_content_height);
        titleHeight = resources.getDimensionPixelSize(R.dimen.head_title_height);
        titleTextLeftPadding = resources.getDimensionPixelSize(R.dimen.head_title_text_left_padding);
        titleTextTopPadding = resources.getDimensionPixelSize(R.dimen.head_title_text_top_padding);
        iconRightPadding = resources.getDimensionPixelSize(R.dimen.head_icon_right_padding);
        iconTopPadding = resources.getDimensionPixelSize(R.dimen.head_icon_top_padding);

        dateRightPadding = resources.getDimensionPixelSize(R.dimen.head_date_right_padding);
        dateChineseLine3BottomPadding = resources.getDimensionPixelSize(R.dimen
                .head_date_chinese_line3_bottom_padding);
        dateChineseLine2BottomPadding = resources.getDimensionPixelSize(R.dimen
                .head_date_chinese_line2_bottom_padding);
        dateOverseasLine3BottomPadding = resources.getDimensionPixelSize(R.dimen
                .head_date_overseas_line3_bottom_padding);
        dateOverseasLine2BottomPadding = resources.getDimensionPixelSize(R.dimen
                .head_date_overseas_line2_bottom_padding);
        dateOverseasLine1BottomPadding = resources.getDimensionPixelSize(R.dimen
                .head_date_overseas_line1_bottom_padding);

        dateBgHeight = resources.getDimensionPixelSize(R.dimen.head_date_bg_height);

        dateChineseColor = resources.getColor(R.color.head_date_chinese_color);
        dateOverseasLine1Color = resources.getColor(R.color.head_date_overseas_line1_color);
        dateOverseasLine2Color = resources.getColor(R.color.head_date_overseas_line2_color);
        dateOverseasLine3Color = resources.getColor(R.color.head_date_overseas_line3_color);

        dateChineseLine2Size = resources.getDimensionPixelSize(R.dimen.head_date_chinese_line2_size);
        dateChineseLine3Size = resources.getDimensionPixelSize(R.dimen.head_date_chinese_line3_size);
        dateOverseasLine1Size = resources.getDimensionPixelSize(R.dimen
                .head_date_overseas_line1_size);
        dateOverseasLine2Size = resources.getDimensionPixelSize(R.dimen
                .head_date_overseas_line2_size);
        dateOverseasLine3Size = resources.getDimensionPixelSize(R.dimen
                .head_date_overseas_line3_size);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance; the Context passed
     * on later calls is ignored.
     */
    public static synchronized HeadConfig getInstance(Context context) {
        if (instance == null) {
            instance = new HeadConfig(context);
        }
        return instance;
    }
    
    
}
