/*
 * Lifecycle hooks for HomeTabController. Resuming turns its loading state on and refreshes the
 * action bar title. Pausing turns loading off and leaves selection mode, ending the action mode
 * with it. The byte constructor ignores its argument.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;

final class VisibilityListener implements ActivityLifecycle {

    final HomeTabController presenter;

    private VisibilityListener(HomeTabController presenter) {
        this.presenter = presenter;
    }

    VisibilityListener(HomeTabController presenter, byte b) {
        this(presenter);
    }

    @Override
    public final void onResume() {
        // The adapter may not exist yet, but isLoading is set either way.
        if (this.presenter.storyAdapter != null) {
            this.presenter.storyAdapter.setLoading(true);
        }
        this.presenter.isLoading = true;
        this.presenter.actionBarManager.setTitle(this.presenter.getSelectionTitle());
    }

    @Override
    public final void onPause() {
        if (this.presenter.storyAdapter != null) {
            this.presenter.storyAdapter.setLoading(false);
        }
        this.presenter.isLoading = false;
        if (this.presenter.selectionManager.inSelectionMode) {
            this.presenter.selectionManager.leaveSelectionMode();
            this.presenter.actionBarManager.finishActionMode();
        }
    }
}
