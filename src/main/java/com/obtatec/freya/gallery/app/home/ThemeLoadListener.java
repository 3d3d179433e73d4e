/*
 * Main-thread callbacks for when the cover bitmaps or preview change.
 */
package com.obtatec.freya.gallery.app.home;

public interface ThemeLoadListener
{

    public abstract void onBitmapsUpdated();

    public abstract void onShownBitmapChanged();
}
