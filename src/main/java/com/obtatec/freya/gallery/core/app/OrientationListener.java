/*
 * Turns raw sensor angles into a snapped orientation of 0, 90, 180 or 270 and stores it in the
 * owning OrientationManager; ORIENTATION_UNKNOWN readings leave the stored value unchanged.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
    final OrientationManager owner;

    public OrientationListener(OrientationManager manager, Context context) {
        super(context);
        owner = manager;
    }

    public final void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN) {
            // Angular distance from the natural (upright) position
            int distance = Math.abs(orientation);
            distance = Math.min(distance, 360 - distance);
            boolean tilted;
            // Readings less than 50 degrees from upright count as 0. For example, 315 is 45 away
            // and stays 0, while 310 is 50 away and becomes (310 + 45) / 90 * 90 % 360 = 270.
            if (distance >= 50)
                tilted = true;
            else
                tilted = false;
            int rounded = 0;
            if (tilted)
                rounded = (orientation + 45) / 90 * 90 % 360;
            owner.orientation = rounded;
        }
    }
}
