/*
 * Declares the resume and pause callbacks; ActivityLifecycleImpl implements them for AlbumPage.
 */
package com.obtatec.freya.gallery.core.app;

public interface ActivityLifecycle {

	public abstract void onResume();

	public abstract void onPause();
}
