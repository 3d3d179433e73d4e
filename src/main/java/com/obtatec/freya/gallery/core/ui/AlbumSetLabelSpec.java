package com.obtatec.freya.gallery.core.ui;

/**
 * Style of the label drawn at the bottom of an album cover: the album title above the item count.
 * Offsets are from the slot's left edge; sizes and margins are in pixels.
 */
public class AlbumSetLabelSpec {
    /** Left offset of the title. */
    public int titleOffset;
    /** Left offset of the count. */
    public int countOffset;
    public int titleFontSize;
    public int countFontSize;
    /** Space between the bottom of the count and the bottom of the slot. */
    public int countBottomMargin;
    /** Space between the title and the count below it. */
    public int titleCountGap;
    public int titleColor;
    public int countColor;
}
