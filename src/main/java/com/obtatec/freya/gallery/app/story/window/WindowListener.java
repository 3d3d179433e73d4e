/*
 * Told when window slot content changes, so the view redraws.
 */
package com.obtatec.freya.gallery.app.story.window;

public abstract interface WindowListener
{
  public abstract void onWindowChanged();
}
