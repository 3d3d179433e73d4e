/*
 * Hands the task pool the next text or bitmap task for the window, holding the UI lock so ranges
 * and slots do not move meanwhile. Visible indexes come first in order, text before bitmap for
 * each. Then indexes step outward, alternately after and before the visible range. The create
 * methods clear the slot flag they check, so a task is not handed out twice until the flag is set
 * again; null means nothing is pending.
 */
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

  @Override
  public final Task nextTask()
  {
    mWindow.context.uiHandler.lock();
    try
    {
      StoryTitleSlidingWindow window = mWindow;
      int i = window.visibleStart;
      int j = window.visibleEnd;
      Task task = null;
      // visible slots first
      while (i < j)
      {
        task = window.createTextTask(i);
        if (task != null)
          break;
        task = window.createBitmapTask(i);
        if (task != null)
          break;
        i++;
      }
      if (task != null)
        return task;
      // then alternately after and before the visible range
      int distance = Math.max(window.windowEnd - window.visibleEnd, window.visibleStart - window.windowStart);
      // The count covers the farther side; indexes past the nearer side get null from getSlot.
      // Window 0..12, visible 3..6: distance is 6, j=0 tries 6 and 2, j=3 tries 9 and -1.
      for (j = 0; j < distance; j++)
      {
        i = window.visibleEnd + j;
        task = window.createTextTask(i);
        if (task != null)
          return task;
        task = window.createBitmapTask(i);
        if (task != null)
          return task;
        i = window.visibleStart - 1 - j;
        task = window.createTextTask(i);
        if (task != null)
          return task;
        task = window.createBitmapTask(i);
        if (task != null)
          return task;
      }
      return null;
    }
    finally
    {
      mWindow.context.uiHandler.unlock();
    }
  }
}
