/*
 * Index-based callbacks from StoryTextBuilder: geocoding done, album renamed.
 */
package com.obtatec.freya.gallery.app.story.window;

public abstract interface SlotListener
{
  public abstract void onLoaded(int index);

  public abstract void onUpdated(int index);
}
