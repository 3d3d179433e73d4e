/*
 * Reads the photo background color once from resources and hands the same object to every caller;
 * the first call's Context decides which resources are used.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.Context;
import android.content.res.Resources;

import com.obtatec.freya.gallery.R;

public final class PhotoBackgroundConfig {

	private static PhotoBackgroundConfig instance;

	public int backgroundColor;
	
	private PhotoBackgroundConfig(Context context) {
		final Resources resources = context.getResources();
		backgroundColor = resources.getColor(R.color.photo_background);
	}

	public static synchronized PhotoBackgroundConfig getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoBackgroundConfig(context);
		}
		return instance;
	}
	
	
}
