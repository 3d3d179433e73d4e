/*
 * A bound service that returns to every client the same BatchBinder built around itself, and it
 * holds a ThreadPool created with arguments 1 and 1.
 */
package com.obtatec.freya.gallery.core.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obtatec.freya.gallery.core.util.ThreadPool;

/**
 * Provider batch service.
 */
public class BatchService extends Service{
	private final IBinder binder = new BatchBinder(this);
	
	ThreadPool executor = new ThreadPool(1, 1);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
