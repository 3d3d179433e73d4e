package com.obtatec.res;

import android.content.Context;

/**
 * Drawables used outside layouts (the notification icon when the app's icon cannot be read).
 */
public enum Drawables {
    DEFAULT_ICON("fb_default_icon");

    private final String resourceName;

    Drawables(String resourceName) {
        this.resourceName = resourceName;
    }

    /** The id of the app's drawable resource of this name, or 0 if there is none. */
    public int getId(Context context) {
        return ResourceLookup.lookup(context, "drawable", resourceName);
    }
}
