/*
 * Loads a drawable resource on the first request and caches it. getDrawable is synchronized, so
 * concurrent first calls trigger a single load.
 */
package com.obtatec.freya.gallery.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class LazyDrawable {

    private Drawable drawable;
    private Context context;
    private int resId;

    public LazyDrawable(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public final synchronized Drawable getDrawable() {
        // If the lookup yields null, the next call tries again; otherwise every caller shares the
        // same Drawable instance.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, resId);
        }

        return drawable;
    }
}
