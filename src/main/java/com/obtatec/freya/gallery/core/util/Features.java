package com.obtatec.freya.gallery.core.util;

import android.os.Build;

/**
 * Platform features the app checks for.
 */
public final class Features {

    /** MediaStore has width and height columns from Android 4.1 (API 16). */
    public static final boolean HAS_WIDTH_HEIGHT_COLUMNS = Build.VERSION.SDK_INT >= 16;

    private Features() {
    }
}
