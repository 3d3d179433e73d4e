/*
 * Receives a task's result and progress values on the task's looper thread.
 */
package com.obtatec.sync.task;

public abstract interface TaskCallback
{
  public abstract void onResult(Object result);

  public abstract void onProgress(int progress);
}
