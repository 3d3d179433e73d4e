package com.obtatec.freya.gallery.app.trash.ui;

import android.content.Context;
import android.os.PowerManager;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.ui.ProgressListener;

/**
 * Keeps the screen on, dimmed, while a trash job (delete forever) runs.
 */
public final class TrashWakeLock implements ProgressListener {
    private final PowerManager.WakeLock wakeLock;

    public TrashWakeLock(GalleryActivity activity, String wakeLockTag) {
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockTag);
        // Not counted: a start without its complete cannot leave the lock held past the next one.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public void onProgressStart() {
        wakeLock.acquire();
    }

    @Override
    public void onProgressComplete() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
