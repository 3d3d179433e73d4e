/*
 * Base class for background work; subclasses implement doInBackground. The constructor binds a
 * handler to the creating thread's looper, so results posted from a pool thread are delivered back
 * on that creating thread through the TaskCallback.
 */
package com.obtatec.sync.task;

import android.os.Looper;
import android.os.Message;

import com.obtatec.sync.error.SyncException;

public abstract class AsyncTask
{
	private final String tag = getClass().getSimpleName();
	private MessageHandler handler;
	protected TaskHolder worker;

	public abstract Object doInBackground();

	protected AsyncTask(TaskCallback callback) throws SyncException {
		Looper looper = Looper.myLooper();
		// The task must be built on a thread that has a Looper, such as the main thread.
		if (looper == null)
			throw new SyncException("current no looper");
		this.handler = new MessageHandler(this, looper);
		this.worker = new TaskHolder(this);
		this.worker.callable = new WorkCallable(this);
		if (callback == null) {
			throw new NullPointerException("callback is null");
		}
		this.worker.callback = callback;
	}
	
	protected final void postMessage(int what, Object object) {
		Message msg = this.handler.obtainMessage(what);
		msg.obj = object;
		this.handler.sendMessage(msg);
	}
}
