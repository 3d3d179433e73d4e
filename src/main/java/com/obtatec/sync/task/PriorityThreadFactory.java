/*
 * Makes non-daemon, normal-priority threads named "pool-N-thread-M". N counts factories across the
 * process and M counts threads within one factory. Each thread gets an ExceptionLogger as its
 * uncaught-exception handler.
 */
package com.obtatec.sync.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class PriorityThreadFactory
  implements ThreadFactory
{
  private static final AtomicInteger poolCounter = new AtomicInteger(1);
  private final AtomicInteger threadCounter = new AtomicInteger(1);
  private final ThreadGroup group;
  private final String namePrefix;

  PriorityThreadFactory() {
    SecurityManager securityManager = System.getSecurityManager();
    // Uses the security manager's thread group when one is installed, and otherwise the creating
    // thread's group.
    this.group = (securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup());
    this.namePrefix = ("pool-" + poolCounter.getAndIncrement() + "-thread-");
  }

  @Override
  public final Thread newThread(Runnable r)
  {
    // A stack size of 0 leaves the default stack size in place.
    Thread thread = new Thread(this.group, r, this.namePrefix + this.threadCounter.getAndIncrement(), 0L);
    if (thread.isDaemon()) {
      thread.setDaemon(false);
    }
    if (thread.getPriority() != Thread.NORM_PRIORITY) {
      thread.setPriority(Thread.NORM_PRIORITY);
    }
    thread.setUncaughtExceptionHandler(new ExceptionLogger());
    return thread;
  }
}
