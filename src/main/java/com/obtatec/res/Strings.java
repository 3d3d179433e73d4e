package com.obtatec.res;

import android.content.Context;

/**
 * Strings of the reply notification.
 */
public enum Strings {
    NOTIFICATION_TICKER("fb_notification_ticker"),
    NOTIFICATION_TITLE("fb_notification_title"),
    NOTIFICATION_TEXT("fb_notification_text");

    private final String resourceName;

    Strings(String resourceName) {
        this.resourceName = resourceName;
    }

    /** The id of the app's string resource of this name, or 0 if there is none. */
    public int getId(Context context) {
        return ResourceLookup.lookup(context, "string", resourceName);
    }
}
