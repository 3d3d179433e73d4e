package com.obtatec.freya.gallery.app.story.page;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;

/**
 * Loader callbacks for the album path page. Pre-selection already happened in onCreate, so only the
 * selection and the count are refreshed here.
 */
final class LegacyPageSelectionCallback implements ActivityLifecycle {
    final LegacyPathSelectPage owner;

    LegacyPageSelectionCallback(LegacyPathSelectPage page) {
        owner = page;
    }

    @Override
    public final void onResume() {
        if (owner.selectionView != null) {
            owner.selectionView.setLoading(true);
        }
        owner.loading = true;
    }

    @Override
    public final void onPause() {
        if (owner.selectionView != null) {
            owner.selectionView.setLoading(false);
        }
        // Cleared before the count text is built, so the count replaces the loading string.
        owner.loading = false;
        owner.selection.updateSelection();
        owner.setCountText(owner.getSelectedCountText());
    }
}
