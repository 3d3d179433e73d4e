/*
 * Loader start sets the loading state on the page and the grid. Loader finish clears it, refreshes
 * the selection and the label, and on its first run toggles the items whose paths appear in
 * owner.selectedPaths.
 */
package com.obtatec.freya.gallery.app.story.page;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.PhotoItem;

import java.util.ArrayList;

/**
 * Loader callbacks for the cover path page. They switch the loading state and perform the one-time
 * pre-selection of saved cover paths.
 */
final class StoryPageSelectionCallback implements ActivityLifecycle {
    final StoryPathSelectPage owner;

    StoryPageSelectionCallback(StoryPathSelectPage page) {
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
        // Loading must be false before the count text is built, or the label keeps the loading
        // string and okView stays unchanged.
        owner.loading = false;
        owner.selection.updateSelection();
        owner.setCountText(owner.getSelectedCountText());
        // On the first load, pre-select the items whose paths were saved earlier
        if (owner.needsRefresh) {
            // The flag is cleared first, so later loads never toggle the saved paths a second
            // time.
            owner.needsRefresh = false;
            String[] paths = owner.selectedPaths;
            int cacheCount = owner.mediaSet.getMediaItemCount();
            ArrayList<CacheKey> ids = new ArrayList<CacheKey>();
            // Each item's path is checked against the saved paths. For example, 200 items and 3
            // saved paths take up to 600 string comparisons.
            for (int j = 0; j < cacheCount; j += 1) {
                PhotoItem item = owner.mediaSet.getMediaItem(j);
                CacheKey id = item.path;
                String path = id.toString();
                if (StoryPathSelectPage.containsPath(path, paths)) {
                    ids.add(id);
                }
            }
            if (ids.size() > 0) {
                for (CacheKey id : ids) {
                    owner.selection.toggle(id);
                }
            } else {
            	// When nothing matches, the selection is left empty.
            	owner.selection.clearSelection();
            }
            ids.clear();
        }
    }
}
