package com.obtatec.freya.gallery.core.ui;

/**
 * Click on a FreyaActionBar menu item (outside selection mode), and the menu hook of an
 * ActionModeHelper, which runs its own action when this returns false.
 */
public interface MenuItemListener {
    /**
     * @param id the id of the clicked item
     * @return true when the click was handled
     */
    boolean onMenuItemSelected(int id);
}
