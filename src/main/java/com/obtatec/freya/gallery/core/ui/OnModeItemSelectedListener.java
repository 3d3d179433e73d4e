package com.obtatec.freya.gallery.core.ui;

/**
 * Click on a FreyaActionBar menu item while a selection mode owns the bar.
 */
public interface OnModeItemSelectedListener {
    void onModeItemSelected(int id);
}
