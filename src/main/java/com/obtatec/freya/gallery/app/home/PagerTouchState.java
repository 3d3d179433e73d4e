package com.obtatec.freya.gallery.app.home;

/**
 * Whether a two-finger gesture is active, which suspends HomePager's single-finger paging.
 */
enum PagerTouchState {
    NONE,
    TWO_FINGER_SLIDE;
}
