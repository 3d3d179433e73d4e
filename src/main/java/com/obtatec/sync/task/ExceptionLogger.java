/*
 * Logs the thread name and exception message for failures handed to pool threads; the stack trace
 * is not logged.
 */
package com.obtatec.sync.task;

import com.obtatec.feedback.util.LogUtil;

final class ExceptionLogger
  implements Thread.UncaughtExceptionHandler
{
  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    LogUtil.error("AsyncWorkService", thread.getName() + " throw exception " + throwable.getMessage());
  }
}
