/*
 * A mutable holder for one share row: its icon, its label and the component names to launch.
 */
package com.obtatec.freya.gallery.core.i;

final class ShareAppInfo {

    int iconRes;
    String label;
    String packageName;
    String activityName;

    ShareAppInfo() {}
}
