/*
 * Publishes the bound BatchService to GalleryActivity.batchService on connect and clears it on
 * disconnect, so readers of that field must expect null.
 */
package com.obtatec.freya.gallery.core.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class BatchServiceConnection implements ServiceConnection {
	final GalleryActivity owner;

	BatchServiceConnection(GalleryActivity activity) {
		owner = activity;
	}

	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		// The cast throws ClassCastException if the binder is not a BatchBinder.
		owner.batchService = ((BatchBinder) binder).service;
	}

	public final void onServiceDisconnected(ComponentName name) {
		owner.batchService = null;
	}
}
