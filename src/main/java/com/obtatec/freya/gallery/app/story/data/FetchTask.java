/*
 * Runs through the cache's handler and reports what the loader should fetch next, or null when
 * nothing is needed.
 */
package com.obtatec.freya.gallery.app.story.data;

import java.util.concurrent.Callable;

final class FetchTask implements Callable {
    private final long version;
    final StoryDataCache owner;

    public FetchTask(StoryDataCache owner, long version) {
        this.owner = owner;
        this.version = version;
    }

    @Override
    public final Object call() {
        // A version marked pending by UpdateTask after an empty load is not retried.
        if (this.owner.pendingVersion == version) {
            return null;
        }
        LoadResult loadResult = new LoadResult();
        long version = this.version;
        loadResult.version = owner.dataVersion;
        loadResult.totalMediaCount = owner.totalMediaCount;
        loadResult.albumCount = owner.albumCount;
        long[] slotVersions = owner.slotVersions;
        int rangeStart = owner.cacheStart;
        int rangeEnd = owner.cacheEnd;
        for (int i = rangeStart; i < rangeEnd; i++) {
            // With cacheStart 100, cacheEnd 300 and slots 100 to 149 current, the first stale slot
            // is 150, so startIndex is 150 and count is min(64, 150) = 64.
            if (slotVersions[i % StoryDataCache.DATA_CACHE_SIZE] != version) {
                loadResult.startIndex = i;
                loadResult.count = Math
                        .min(64, rangeEnd - i);

                return loadResult;
            }
        }

        if (this.owner.dataVersion == this.version) {
            return null;
        }
        return loadResult;
    }
}
