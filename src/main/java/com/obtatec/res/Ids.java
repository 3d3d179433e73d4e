package com.obtatec.res;

import android.content.Context;

/**
 * Ids used outside layouts (the reply notification's id).
 */
public enum Ids {
    NOTIFICATION("fb_notification");

    private final String resourceName;

    Ids(String resourceName) {
        this.resourceName = resourceName;
    }

    /** The id of the app's id resource of this name, or 0 if there is none. */
    public int getId(Context context) {
        return ResourceLookup.lookup(context, "id", resourceName);
    }
}
