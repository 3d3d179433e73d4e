package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.util.Task;
import com.obtatec.freya.gallery.core.util.TaskSupplier;

final class TaskProvider
  implements TaskSupplier
{

  final StoryTitleSlidingWindow mWindow;

  TaskProvider(StoryTitleSlidingWindow window)
  {
    mWindow = window;
  }

  /**
   * Runs under the GL root lock. It tries text before bitmap for each index and returns null when
   * no slot needs work.
   */
  @Override
  public final Task nextTask()
  {
    mWindow.context.uiHandler.lock();
    try
    {
      StoryTitleSlidingWindow localWindow = mWindow;
      int i = localWindow.visibleStart;
      int j = localWindow.visibleEnd;
      Task localTask = null;
      // visible slots first
      while (i < j)
      {
        localTask = localWindow.createTextTask(i);
        if (localTask != null)
          break;
        localTask = localWindow.createBitmapTask(i);
        if (localTask != null)
          break;
        i++;
      }
      if (localTask != null)
        return localTask;
      // then alternately after and before the visible range
      int distance = Math.max(localWindow.windowEnd - localWindow.visibleEnd, localWindow.visibleStart - localWindow.windowStart);
      for (j = 0; j < distance; j++)
      {
        i = localWindow.visibleEnd + j;
        localTask = localWindow.createTextTask(i);
        if (localTask != null)
          return localTask;
        localTask = localWindow.createBitmapTask(i);
        if (localTask != null)
          return localTask;
        i = localWindow.visibleStart - 1 - j;
        localTask = localWindow.createTextTask(i);
        if (localTask != null)
          return localTask;
        localTask = localWindow.createBitmapTask(i);
        if (localTask != null)
          return localTask;
      }
      return null;
    }
    finally
    {
      mWindow.context.uiHandler.unlock();
    }
  }
}
