/*
 * Listens to the theme bitmap loader. When its bitmaps update, it passes the first two displayed
 * bitmaps to the cover renderer; changes to the shown bitmap are ignored.
 */
package com.obtatec.freya.gallery.app.home;

import android.graphics.Bitmap;

import com.obtatec.freya.gallery.core.app.GalleryAppImpl;

final class HomeBitmapUpdater implements ThemeLoadListener {
	final HomeController home;
	
	HomeBitmapUpdater(HomeController stage){
		this.home = stage;
	}
	@Override
	public void onShownBitmapChanged() {

	}

	@Override
	public void onBitmapsUpdated() {
		// attach registers this listener before it creates coverRenderer, so updates arriving in
		// between are dropped.
		if (home.coverRenderer != null) {
			ThemeBitmapLoader bitmaps = GalleryAppImpl.getInstance().getHomeState();
			Bitmap[] bitmapTexture = bitmaps.displayedBitmaps;
			home.coverRenderer.setBitmaps(bitmapTexture[0], bitmapTexture[1]);
		}
	}

}
