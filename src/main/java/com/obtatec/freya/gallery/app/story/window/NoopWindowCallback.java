package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.util.CancelListener;
import com.obtatec.freya.gallery.core.util.CancelSignal;

/**
 * CancelSignal given to TitleBitmapJob. It never reports a cancel and ignores listeners, so cancelling
 * relies on BitmapLoadTask.cancelled alone.
 */
final class NoopWindowCallback
  implements CancelSignal
{

  final StoryTitleSlidingWindow mWindow;

  NoopWindowCallback(StoryTitleSlidingWindow window)
  {
    mWindow = window;
  }

  @Override
  public final void setCancelListener(CancelListener listener)
  {
  }

  @Override
  public final boolean isCancelled()
  {
    return false;
  }

  @Override
  public final boolean setMode(int mode)
  {
    return false;
  }
}
