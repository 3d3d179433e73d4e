/*
 * Eases animation progress as 1 + (t - 1)^5, starting fast and settling at exactly 1.
 */
package com.obtatec.freya.gallery.app.home;

import android.view.animation.Interpolator;

final class EaseOutQuartInterpolator
        implements Interpolator {

    @Override
    public final float getInterpolation(float f) {
        f -= 1.0F;
        return f * (f * f * f * f) + 1.0F;
    }
}
