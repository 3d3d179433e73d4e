/*
 * Data loader listener for SafeAlbumPage: when loading resumes it puts the grid into its loading
 * state, and when loading pauses it takes the grid out of it and detaches itself from the loader.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;

final class SafeAlbumModeListener implements ActivityLifecycle {

    private final SafeAlbumPage page;

    SafeAlbumModeListener(SafeAlbumPage galleryPage) {
        this.page = galleryPage;
    }

    @Override
    public void onResume() {
        // The view may not exist yet, so each call checks before touching it.
        if (this.page.albumView != null) {
            this.page.albumView.setLoading(true);
        }
    }

    @Override
    public void onPause() {
        if (this.page.albumView != null) {
            this.page.albumView.setLoading(false);
        }
        if (this.page.dataLoader != null) {
            // After a pause no listener is attached; a later load does not call this object again
            // unless it is reattached.
            this.page.dataLoader.loadingListener = null;
        }
    }
}
