/*
 * Every message runs with the given UiHandler locked. The lock is released in finally, even if the
 * callback throws.
 */
package com.obtatec.freya.gallery.core.ui;

import android.os.Handler;
import android.os.Message;

import com.obtatec.freya.gallery.core.util.Assertions;

public class LockedHandler extends Handler {
    private final UiHandler dispatchLock;

    public LockedHandler(UiHandler lock) {
        this.dispatchLock = Assertions.checkNotNull(lock);
    }


    @Override
    public void dispatchMessage(Message msg) {
        dispatchLock.lock();

        try {
            super.dispatchMessage(msg);
        } finally {
            dispatchLock.unlock();
        }

    }
}
