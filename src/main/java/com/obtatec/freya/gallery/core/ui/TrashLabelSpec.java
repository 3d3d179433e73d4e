package com.obtatec.freya.gallery.core.ui;

/**
 * Style of the trash "N days left" label (hourglass icon and text), in pixels.
 */
public class TrashLabelSpec {
    /** Left offset of the hourglass icon. */
    public int hourglassMarginLeft;
    /** Left offset of the text. */
    public int textMarginLeft;
    public int textColor;
    public int textSize;
    /** Space above the content. */
    public int marginTop;
    /** Space below the content. */
    public int marginBottom;
}
