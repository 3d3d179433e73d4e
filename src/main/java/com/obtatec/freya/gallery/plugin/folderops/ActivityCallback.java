package com.obtatec.freya.gallery.plugin.folderops;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;

 final class ActivityCallback implements ActivityLifecycle {
    final FolderPickerPage owner;

    private ActivityCallback(final FolderPickerPage owner) {
        this.owner = owner;
    }

    /**
     * The flag is ignored, and this delegates to the one-argument constructor.
     */
    ActivityCallback(final FolderPickerPage owner, final byte flag) {
        this(owner);
    }

    @Override
    public final void onResume() {
        if (owner.listView != null) {
            owner.listView.setLoading(true);
        }
    }

    @Override
    public final void onPause() {
        if (owner.listView != null) {
            owner.listView.setLoading(false);
        }
        if (owner.dataSet != null) {
            // The callback detaches itself after the first finished load, so later loads no longer
            // toggle the loading state.
            owner.dataSet.loadingListener = null;
        }
    }
}
