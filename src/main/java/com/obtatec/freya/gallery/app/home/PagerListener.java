/*
 * Callbacks from HomePager: the page chosen as a snap starts, and a long downward two-finger
 * swipe.
 */
package com.obtatec.freya.gallery.app.home;

public interface PagerListener {

    public abstract void onPageSelected(int page);

    public abstract void onScrollEnd();
}
