package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.app.home.ThemeBitmapLoader;
import com.obtatec.freya.gallery.app.home.ThemeLoadListener;

/**
 * Hands the header picture the theme loader shows (its shownBitmap) to the activity's transition
 * renderer, which cross-fades to it behind the page heads.
 */
final class HeaderBitmapListener implements ThemeLoadListener {
    final GalleryActivity activity;
    final ThemeBitmapLoader loader;

    HeaderBitmapListener(GalleryActivity activity, ThemeBitmapLoader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public void onBitmapsUpdated() {
    }

    @Override
    public void onShownBitmapChanged() {
        activity.getTransitionRenderer().setNextBitmap(loader.shownBitmap);
    }
}
