/*
 * Runs AsyncTask work on a fixed pool of five threads made by PriorityThreadFactory. execute wraps
 * the task's callable in a FutureTask, stores that future on the task's holder, and queues it. The
 * result reaches the caller through the message that the callable posts, not through the future.
 */
package com.obtatec.sync.task;

import com.obtatec.sync.error.SyncException;
import com.obtatec.feedback.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public final class AsyncExecutor
{
	public ExecutorService executor = Executors.newFixedThreadPool(5, new PriorityThreadFactory());

	public final void execute(AsyncTask task) throws SyncException {
		// The shared status is set to 0 on every call, even when the pool is shut down and the
		// exception below follows.
		TaskStatus.getInstance().setStatus(0);
		LogUtil.debug("AsyncWorkService", "ThreadPool isShutdow = " + this.executor.isShutdown());
		if (this.executor.isShutdown()) {
			throw new SyncException("ThreadPool is shutdown!!!!");
		}
		// Unlike submit(), a failure of the work reaches the pool thread's handler (ExceptionLogger).
		FutureTask future = new FutureTask(task.worker.callable) {
			@Override
			protected void setException(Throwable throwable) {
				super.setException(throwable);
				Thread thread = Thread.currentThread();
				thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
			}
		};
		task.worker.future = future;
		this.executor.execute(future);
	}

	public final boolean isShutdown() {
		return this.executor.isShutdown();
	}
}
