package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.app.story.data.StoryAlbum;
import com.obtatec.freya.gallery.core.gl.TiledTexture;

/**
 * Per-index state. itemCount, timeMillis and labelText hold the values the current title was
 * drawn from.
 */
public final class Slot
{
  public TiledTexture bitmap;
  public int itemCount;
  public long timeMillis;
  public String labelText;
  public boolean needsLoad = true;
  public boolean needsDecode = true;
  public StoryAlbum album;
  BitmapLoadTask loadTask;
}
