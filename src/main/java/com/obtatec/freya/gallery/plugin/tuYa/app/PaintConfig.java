package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.freya.gallery.R;

/**
 * Paint settings of the doodle editor: a size and a colour per tool (the mosaic has a size and a
 * blur instead of a colour), and the values the size and colour pickers offer. TuYaActivity fills
 * it from the preferences file {@link #PREFS_NAME} in onCreate; {@link #save(Context)} writes it
 * back under the same keys. Tools are identified by their R.id (tuya_id_pathline and so on);
 * picker options by their index (0 to 2 for sizes, 0 to 4 for colours).
 */
public final class PaintConfig {
    public static final String PREFS_NAME = "paint_config_file";

    private static PaintConfig instance;

    public int pathlinePaintSize;
    public int pathlinePaintColor;
    public int circlePaintSize;
    public int circlePaintColor;
    public int arrowPaintSize;
    public int arrowPaintColor;
    public int rectanglePaintSize;
    public int rectanglePaintColor;
    public int mosaicPaintSize;
    /** Mosaic block size in pixels of the shown bitmap; at least 1. */
    public int mosaicPaintBlur = 15;

    public int paintSize1;
    public int paintSize2;
    public int paintSize3;
    public int colorRed;
    public int colorYellow;
    public int colorGreen;
    public int colorBlue;
    public int colorWhite;

    private PaintConfig() {
    }

    public static synchronized PaintConfig getInstance() {
        if (instance == null) {
            instance = new PaintConfig();
        }
        return instance;
    }

    public int getPaintSize(int drawingId) {
        switch (drawingId) {
            case R.id.tuya_id_pathline:
                return pathlinePaintSize;
            case R.id.tuya_id_circle:
                return circlePaintSize;
            case R.id.tuya_id_arrow:
                return arrowPaintSize;
            case R.id.tuya_id_rectangle:
                return rectanglePaintSize;
            case R.id.tuya_id_mosaic:
                return mosaicPaintSize;
            default:
                return 0;
        }
    }

    /** The mosaic has no colour: 0. */
    public int getPaintColor(int drawingId) {
        switch (drawingId) {
            case R.id.tuya_id_pathline:
                return pathlinePaintColor;
            case R.id.tuya_id_circle:
                return circlePaintColor;
            case R.id.tuya_id_arrow:
                return arrowPaintColor;
            case R.id.tuya_id_rectangle:
                return rectanglePaintColor;
            default:
                return 0;
        }
    }

    public void setPaintSize(int drawingId, int size) {
        switch (drawingId) {
            case R.id.tuya_id_pathline:
                pathlinePaintSize = size;
                break;
            case R.id.tuya_id_circle:
                circlePaintSize = size;
                break;
            case R.id.tuya_id_arrow:
                arrowPaintSize = size;
                break;
            case R.id.tuya_id_rectangle:
                rectanglePaintSize = size;
                break;
            case R.id.tuya_id_mosaic:
                mosaicPaintSize = size;
                break;
            default:
                break;
        }
    }

    /** Ignored for the mosaic, which has no colour. */
    public void setPaintColor(int drawingId, int color) {
        switch (drawingId) {
            case R.id.tuya_id_pathline:
                pathlinePaintColor = color;
                break;
            case R.id.tuya_id_circle:
                circlePaintColor = color;
                break;
            case R.id.tuya_id_arrow:
                arrowPaintColor = color;
                break;
            case R.id.tuya_id_rectangle:
                rectanglePaintColor = color;
                break;
            default:
                break;
        }
    }

    /** The sizes the size picker offers, in option order. */
    public int[] getPaintSizes() {
        return new int[]{paintSize1, paintSize2, paintSize3};
    }

    /** The colours the colour picker offers, in option order. */
    public int[] getPaintColors() {
        return new int[]{colorRed, colorYellow, colorGreen, colorBlue, colorWhite};
    }

    /** Index of the size option equal to size, or -1 when no option matches. */
    public int getSizeOptionId(int size) {
        return indexOf(getPaintSizes(), size);
    }

    /** Index of the colour option equal to color, or -1 when no option matches. */
    public int getColorOptionId(int color) {
        return indexOf(getPaintColors(), color);
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Writes the per-tool sizes and colours and the mosaic blur to the preferences file. */
    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("pathline_paint_size", pathlinePaintSize);
        editor.putInt("pathline_paint_color", pathlinePaintColor);
        editor.putInt("circle_paint_size", circlePaintSize);
        editor.putInt("circle_paint_color", circlePaintColor);
        editor.putInt("arrow_paint_size", arrowPaintSize);
        editor.putInt("arrow_paint_color", arrowPaintColor);
        editor.putInt("rectangle_paint_size", rectanglePaintSize);
        editor.putInt("rectangle_paint_color", rectanglePaintColor);
        editor.putInt("mosaic_paint_size", mosaicPaintSize);
        editor.putInt("mosaic_paint_blur", mosaicPaintBlur);
        editor.apply();
    }
}
