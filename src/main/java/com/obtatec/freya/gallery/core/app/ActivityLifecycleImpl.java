package com.obtatec.freya.gallery.core.app;

final class ActivityLifecycleImpl implements ActivityLifecycle {
    final AlbumPage owner;

    private ActivityLifecycleImpl(AlbumPage res) {
        owner = res;
    }

    /**
     * The byte argument is ignored.
     */
    ActivityLifecycleImpl(AlbumPage res, byte byte0) {
        this(res);
    }

    public final void onResume() {
    	// slotView and dataLoader may be null, so each is checked separately.
    	if (owner.slotView != null) {
    		owner.slotView.setLoading(true);
    	}
    }

    public final void onPause() {
    	if (owner.slotView != null) {
    		owner.slotView.setLoading(false);
    	}
    	if (owner.dataLoader != null) {
    		// Stops load callbacks into the page while paused.
    		owner.dataLoader.loadingListener = null;
    	}
    }
}
