/*
 * Holds the drawable used as the home background and pushes it to targetView. setBackgroundBitmap
 * must run first, or applyBackground sets a null background. A null bitmap falls back to the theme
 * loader's default background, which is wrapped once and reused.
 */
package com.obtatec.freya.gallery.app.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obtatec.freya.gallery.core.app.AppComponents;

public final class HomeBackgroundManager {
	private Drawable defaultBackground;
	private Resources resources;
	private ThemeBitmapLoader bitmapSource;
	public View targetView;
	public Drawable currentBackground;

	public HomeBackgroundManager(Activity activity) {
		this.resources = activity.getResources();
		this.bitmapSource = ((AppComponents) activity.getApplication()).getHomeState();
	}

	public final void applyBackground() {
		// Nothing is applied until a caller assigns targetView.
		if (targetView != null) {
			targetView.setBackgroundDrawable(currentBackground);
		}
	}

	public final void setBackgroundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			// The default drawable is built on the first null bitmap and kept for every later null
			// bitmap.
			if (defaultBackground == null) {
				Bitmap defaultBitmap = bitmapSource.getDefaultBackground();
				defaultBackground = new BitmapDrawable(resources, defaultBitmap);
			}
			currentBackground = defaultBackground;
		} else {
			currentBackground = new BitmapDrawable(resources, bitmap);
		}
	}
}
