package com.obtatec.freya.gallery.core.ui;

/**
 * One item of a FreyaActionBar menu, as read from the menu XML (R.styleable.FreyaMenu).
 */
final class MenuEntry {
    /** Placement: 0 in the drop-down list, 1 on the bar while there is room, 2 always on the bar. */
    int type;
    /** Icon drawable id; 0 or below means no icon. */
    int iconRes;
    /** Item id, given to the view and passed to the listeners on click. */
    int id;
    CharSequence text;
}
