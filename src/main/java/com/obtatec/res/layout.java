package com.obtatec.res;

import android.content.Context;

/**
 * Layouts of the feedback screens.
 */
public enum layout {
    ActionBarView("fb_action_bar_view");

    private final String resourceName;

    layout(String resourceName) {
        this.resourceName = resourceName;
    }

    /** The id of the app's layout resource of this name, or 0 if there is none. */
    public int get(Context context) {
        return ResourceLookup.lookup(context, "layout", resourceName);
    }
}
