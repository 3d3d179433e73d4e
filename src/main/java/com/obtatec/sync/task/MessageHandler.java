/*
 * Delivers task messages on the task's looper thread. What 101 passes the object to onResult, 102
 * unboxes an Integer for onProgress, and any other code is ignored.
 */
package com.obtatec.sync.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler {
	final AsyncTask owner;

	MessageHandler(AsyncTask task, Looper looper) {
		super(looper);
		this.owner = task;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			Object result = msg.obj;
			this.owner.worker.callback.onResult(result);
			break;
		case 102:
			int progress = ((Integer) msg.obj).intValue();
			this.owner.worker.callback.onProgress(progress);
			break;
		}
	}
}
