/*
 * Applies a LoadResult to the cache through its handler. It first updates the counts, album list
 * and version, then stores fetched items into their ring slots. Listeners are notified only for
 * what changed.
 */
package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.data.MediaItem;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class UpdateTask implements Callable {

    private LoadResult result;
    final StoryDataCache owner;

    public UpdateTask(StoryDataCache owner, LoadResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final Object call() {
        LoadResult loadResult = this.result;
        if (this.owner.albumCount != loadResult.albumCount) {
            this.owner.albumCount = loadResult.albumCount;
        }
        if (this.owner.totalMediaCount != loadResult.totalMediaCount) {
            this.owner.totalMediaCount = loadResult.totalMediaCount;
            // A smaller total trims the cache and visible ends so later index checks stay within
            // the data.
            if (this.owner.cacheEnd > this.owner.totalMediaCount) {
                this.owner.cacheEnd = this.owner.totalMediaCount;
            }
            if (this.owner.visibleEnd > this.owner.totalMediaCount) {
                this.owner.visibleEnd = this.owner.totalMediaCount;
            }
        }
        if (this.owner.dataVersion != loadResult.version) {
            this.owner.dataVersion = loadResult.version;
            this.owner.albums = loadResult.albums;

            if (this.owner.rangeListener != null) {
                this.owner.rangeListener.onVisibleItemsChanged(loadResult.albums,
                        this.owner.totalMediaCount, this.owner.albumCount);
            }
            if (this.owner.dataChangedListener != null) {
                this.owner.dataChangedListener.onDataChanged();
            }
        }

        ArrayList mediaItems = loadResult.mediaItems;
        // Cleared on every update, so only the latest result can mark a version pending.
        this.owner.pendingVersion = -1L;

        if ((mediaItems == null) || (mediaItems.isEmpty())) {
            // An empty fetch that began at or before the window start marks this version pending,
            // so FetchTask returns null and the loader sleeps instead of asking again.
            if (loadResult.count > 0 && this.owner.cacheStart >= loadResult.startIndex) {
                this.owner.pendingVersion = loadResult.version;
            }

            return null;
        }

        // The window may have moved while the loader worked, so only the overlap is stored; items
        // 150 to 213 with a window from 160 to 200 fill 160 to 199.
        int start = Math.max(loadResult.startIndex, this.owner.cacheStart);
        int end = Math.min(loadResult.startIndex + mediaItems.size(), this.owner.cacheEnd);

        for (int i = start; i < end; i++) {
            int index = i % StoryDataCache.DATA_CACHE_SIZE;
            this.owner.slotVersions[index] = loadResult.version;
            MediaItem item = (MediaItem) mediaItems.get(i - loadResult.startIndex);
            long version = item.dataVersion;
            // The slot is marked current even when its item is unchanged, and only replaced items
            // inside the visible range are reported.
            if (this.owner.itemVersions[index] == version) {
                continue;
            }
            this.owner.itemVersions[index] = version;
            this.owner.cachedItems[index] = item;
            boolean inRange = i >= this.owner.visibleStart
                    && i < this.owner.visibleEnd;
            if (inRange) {
                if (this.owner.itemLoadedListener != null) {
                    this.owner.itemLoadedListener.onItemLoaded(i);
                }
            }
        }

        return null;
    }
}
