package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.ui.MenuItemListener;

/**
 * Routes a click on an action bar menu item to the top page's onItemSelected (which the
 * StateManager calls under the root view's lock, as the pages' own click handlers do).
 */
final class TopPageMenuListener implements MenuItemListener {
    final GalleryActivity activity;

    TopPageMenuListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        return activity.getStateManager().onItemSelected(id);
    }
}
