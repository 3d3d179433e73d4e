/*
 * Callback that takes the index of a selected tab.
 */
package com.obtatec.freya.gallery.app.home;

public interface TabSelectionListener {

    void onTabSelected(int index);
}
