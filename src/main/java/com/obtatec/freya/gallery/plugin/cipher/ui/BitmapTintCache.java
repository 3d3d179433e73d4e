/*
 * Tints a bitmap with a resource color and keeps each result in a static SparseArray of weak
 * references keyed by resId. The cache is shared by every instance, so a later request reuses a
 * tinted bitmap that is still reachable.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.obtatec.freya.gallery.core.util.BitmapUtils;

import java.lang.ref.WeakReference;

public final class BitmapTintCache
{
	static final SparseArray cache = new SparseArray(0);
	private Resources resources;

	public BitmapTintCache(Context context) {
		resources = context.getResources();
	}

	public final Bitmap tintBitmap(Bitmap bitmap, int colorId, int resId) {
		// The key is resId alone, so a repeat call with the same resId returns the cached bitmap
		// whatever bitmap or colorId it passes. A cleared reference is removed and the tint is
		// rebuilt.
		WeakReference weakReference = (WeakReference) cache.get(resId);
		Bitmap bitmap1 = weakReference != null ? (Bitmap) weakReference.get() : null;
		if (bitmap1 == null) {
			if (weakReference != null) {
				cache.delete(resId);
			}
			bitmap1 = BitmapUtils.tint(bitmap, resources.getColor(colorId));
			cache.put(resId, new WeakReference(bitmap1));
		}
		return bitmap1;
	}
}
