/*
 * Hands an ExpiredFileQuery to the app thread pool, so the purge runs on a pool thread rather than
 * the caller's.
 */
package com.obtatec.freya.gallery.app.trash.util;

import com.obtatec.freya.gallery.core.app.GalleryAppImpl;

public final class TrashCleaner {

	public static void cleanExpired() {
		GalleryAppImpl.getInstance().getThreadPool()
				.submit(new ExpiredFileQuery(), null);
	}

}
