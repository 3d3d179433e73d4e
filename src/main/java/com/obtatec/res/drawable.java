package com.obtatec.res;

import android.content.Context;

/**
 * Drawables of the feedback screens.
 */
public enum drawable {
    SendSuccess("fb_send_success"),
    SendFailure("fb_send_failure"),
    RedDot("fb_red_dot");

    private final String resourceName;

    drawable(String resourceName) {
        this.resourceName = resourceName;
    }

    /** The id of the app's drawable resource of this name, or 0 if there is none. */
    public int get(Context context) {
        return ResourceLookup.lookup(context, "drawable", resourceName);
    }
}
