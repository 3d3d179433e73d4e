/*
 * Fixes the trash locations under the app's private files directory: files/trash holds trash.db
 * and the image folder files/trash/image.
 */
package com.obtatec.freya.gallery.app.trash.util;

import com.obtatec.freya.gallery.core.app.GalleryAppImpl;

import java.io.File;

public final class TrashPaths {
	private static final File appFilesDir;
	private static final File trashDir;
	public static final File imageDir;
	public static final File trashDb;
	static {
		// Runs on first use of the class, so GalleryAppImpl.getInstance() must already return the
		// application.
		appFilesDir = GalleryAppImpl.getInstance().getAppContext().getFilesDir();
		trashDir = new File(appFilesDir, "/trash");
		imageDir = new File(trashDir, "/image");
		trashDb = new File(trashDir, "/trash.db");
	}

	/**
	 * Creates the trash directory, then the image directory, stopping at the first mkdirs failure.
	 * Returns true when both exist.
	 */
	public static boolean ensureDirs() {
		boolean ok = true;
		if (!trashDir.exists()) {
			ok = trashDir.mkdirs();
		}
		if (ok && !imageDir.exists()) {
			ok = imageDir.mkdirs();
		}
		return ok;
	}

}
