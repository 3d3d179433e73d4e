package com.obtatec.freya.gallery.core.app;

final class ActivityLifecycleImpl implements ActivityLifecycle {
    final AlbumPage owner;

    ActivityLifecycleImpl(AlbumPage page) {
        owner = page;
    }

    public final void onResume() {
    	// slotView may be null.
    	if (owner.slotView != null) {
    		owner.slotView.setLoading(true);
    	}
    }

    public final void onPause() {
    	if (owner.slotView != null) {
    		owner.slotView.setLoading(false);
    	}
    	// The listener stays for the later loads; the page drops it in onDestroy.
    }
}
