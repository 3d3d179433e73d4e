/*
 * Carries a BatchService reference inside a Binder so a bound client can read it.
 */
package com.obtatec.freya.gallery.core.app;

import android.os.Binder;

public final class BatchBinder extends Binder {
    final BatchService service;

    public BatchBinder(BatchService service) {
		super();
		this.service = service;
		
	}
}
