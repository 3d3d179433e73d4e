/*
 * Shared per-task state: the callable, its future once AsyncExecutor has queued it, and the result
 * callback.
 */
package com.obtatec.sync.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class TaskHolder
{
	protected Callable callable;
	protected Future future;
	protected TaskCallback callback;
	final AsyncTask owner;

	protected TaskHolder(AsyncTask task) {
		this.owner = task;
	}
}
