package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;

/**
 * Loading callbacks of the media loader. The grid is enabled and loading is set, so the title
 * shows the loading text.
 */
final class HomeVisibilityListener implements ActivityLifecycle {
	final HomeController home;
	
	HomeVisibilityListener(HomeController stage){
		this.home = stage;
	}
	@Override
	public void onResume() {
		if (home.pageView != null) {
			home.pageView.setEnabled(true);
		}

		home.loading = true;

		/* Set the title of action bar. */
		home.actionBar.setTitle(home.getSelectedCountText());
	}

	@Override
	public void onPause() {
		if (home.pageView != null) {
			home.pageView.setEnabled(false);
		}

		home.loading = false;
		// When loading ends, any selection is cleared and the action bar is refreshed.
		if (home.selectionManager.inSelectionMode) {
			home.selectionManager.clearSelection();
			home.actionBar.refresh();
		}

		if (home.firstRun) {
			home.firstRun = false;
		}
	}
}
