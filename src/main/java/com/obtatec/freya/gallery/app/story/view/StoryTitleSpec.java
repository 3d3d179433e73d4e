package com.obtatec.freya.gallery.app.story.view;

/**
 * Look of a story title row (one per day group): its height and background, the month, year and
 * other (address, count) text, and the size of the title bitmap. StoryConfig fills it from the
 * resources; all sizes are whole pixels and colours ARGB ints.
 */
public final class StoryTitleSpec {
    /** Height of the title row. */
    public int titleHeight;
    public int bgColor;
    public int monthColor;
    public int monthSize;
    public int bottomPadding;
    public int yearColor;
    public int yearSize;
    /** Gap between the date and the other text. */
    public int gap;
    public int otherColor;
    public int otherSize;
    public int leftPadding;
    public int rightPadding;
    public int monthYearGap;
    /** Size and colour of the plain text (address and count), used to measure labels. */
    public int textSize;
    public int textColor;
    /** Size of the title bitmap: the row's width and height. */
    public int thumbWidth;
    public int thumbHeight;
}
