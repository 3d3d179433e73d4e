/*
 * Runs doInBackground on a pool thread and posts the result as message 101 before returning it; if
 * it throws, nothing is posted.
 */
package com.obtatec.sync.task;

import java.util.concurrent.Callable;

final class WorkCallable
  implements Callable
{
  final AsyncTask task;

  WorkCallable(AsyncTask task)
  {
    this.task = task;
  }

  @Override
  public final Object call() {
    Object result = this.task.doInBackground();
    this.task.postMessage(101, result);
    return result;
  }
}
