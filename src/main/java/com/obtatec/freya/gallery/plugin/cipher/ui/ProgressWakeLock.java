/*
 * ProgressListener for long operations. Start acquires a SCREEN_DIM wake lock and marks the
 * "/safebox/all" SafeBoxAlbum active. Completion releases the lock and marks the album inactive
 * again.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.content.Context;
import android.os.PowerManager;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.ui.ProgressListener;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxAlbum;

public final class ProgressWakeLock implements ProgressListener {
    private PowerManager.WakeLock wakeLock;
	private GalleryActivity activity;

	public ProgressWakeLock(GalleryActivity activity, String wakeLockTag) {
        this.activity = activity;
        this.wakeLock = ((PowerManager) this.activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockTag);
    }

	@Override
	public final void onProgressStart() {
		// Wake locks are reference counted by default, so each start needs exactly one matching
		// completion; a release with no acquire still held throws.
		wakeLock.acquire();
		((SafeBoxAlbum) activity.getDataManager().getMediaObject("/safebox/all")).setActive(true);
	}

	@Override
	public final void onProgressComplete() {
		wakeLock.release();
		((SafeBoxAlbum) activity.getDataManager().getMediaObject("/safebox/all")).setActive(false);
	}
}
