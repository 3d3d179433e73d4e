/*
 * Cache of story media items held in a ring of 1000 slots, where an item's slot is its index
 * modulo the size. setVisibleRange positions a cache window around the visible range and wakes the
 * loader, which fills the window in batches. FetchTask and UpdateTask read and write this state
 * through mainHandler using runOnMainThread. Per-slot versions record the data version each slot
 * was filled at, so stale slots get fetched again.
 */
package com.obtatec.freya.gallery.app.story.data;

import android.os.Handler;

import com.obtatec.freya.gallery.core.app.ActivityLifecycle;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class StoryDataCache {

    static final int DATA_CACHE_SIZE = 1000;
    public final StoryAlbumSet source;
    public RangeListener rangeListener;
    public DataChangedListener dataChangedListener;
    public ItemLoadedListener itemLoadedListener;
    public ActivityLifecycle loadingListener;
    ArrayList albums;
    int visibleStart = 0;
    int visibleEnd = 0;
    int cacheStart = 0;
    int cacheEnd = 0;
    long dataVersion = -1L;
    public int totalMediaCount = 0;
    public int albumCount = 0;
    public ChangeNotifier changeNotifier;
    /**
     * Set by UpdateTask to a version whose requested items came back empty, so FetchTask returns
     * null for it and the loader sleeps; -1 means none.
     */
    long pendingVersion = -1L;
    public DataLoader loaderThread;
    final Handler mainHandler;
    final MediaItem[] cachedItems;
    final long[] itemVersions;
    /**
     * Version at which each slot was last filled; FetchTask requests any slot in the window that
     * differs from the current version.
     */
    final long[] slotVersions;

    public StoryDataCache(final GalleryActivity activity, final StoryAlbumSet source) {
        this.changeNotifier = new ChangeNotifier(this);
        this.source = source;

        int n = DATA_CACHE_SIZE;
        cachedItems = new MediaItem[n];
        itemVersions = new long[n];
        slotVersions = new long[n];
        Arrays.fill(itemVersions, -1L);
        Arrays.fill(slotVersions, -1L);
        mainHandler = new StoryDataHandler(this, activity.uiHandler);
    }

    public static int countItems(ArrayList albums) {
        int total = 0;
        for (Album album : ((ArrayList<Album>) albums)) {
            total += album.getMediaItemCount();
        }
        return total;
    }

    /**
     * Indexes outside the visible range are read from the source on the calling thread; inside it
     * the slot is returned, which stays null until UpdateTask fills it.
     */
    public final MediaItem getItem(int index) {
        boolean inRange = index >= visibleStart && index < visibleEnd;

        if (!inRange) {
            return (MediaItem) (source.getMediaItems(index, 1).get(0));
        }

        return this.cachedItems[index % this.cachedItems.length];
    }

    /**
     * Blocks the caller until mainHandler has run the task, so calling this on that handler's own
     * thread would never return. An interrupt yields null, which DataLoader treats as nothing
     * fetched.
     */
    final Object runOnMainThread(Callable callable) {
        FutureTask future = new FutureTask(callable);
        this.mainHandler.sendMessage(this.mainHandler
                .obtainMessage(StoryDataHandler.MSG_RUN_TASK,
                        future));

        Object futureData = null;
        try {
            futureData = future.get();
        } catch (InterruptedException e) {
            // interrupted: return null
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        return futureData;
    }

    public final void setVisibleRange(int start, int end) {
        if (start == visibleStart && end == visibleEnd) {
            return;
        }
        Assertions.assertTrue((start <= end) && (end - start <= cachedItems.length)
                && end <= totalMediaCount);
        int length = cachedItems.length;
        visibleStart = start;
        visibleEnd = end;

        if (start == end) {
            return;
        }

        // Centres a window of up to 1000 items on the middle of the visible range and clamps it
        // into the data; with 5000 items and visible 2000 to 2040 the window is 1520 to 2520.
        int cacheStart = Assertions.clamp((start + end) / 2 - length / 2, 0, Math
                .max(0, this.totalMediaCount - length));
        int cacheEnd = Math.min(cacheStart + length, this.totalMediaCount);

        // Keeps the current window while it still covers the visible range and the new start is
        // within 32 of the old one.
        if (this.cacheStart <= start
                && this.cacheEnd >= end
                && (Math.abs(cacheStart - this.cacheStart) <= 32)) {
            return;
        }
        if (cacheStart == this.cacheStart && cacheEnd == this.cacheEnd) {
            return;
        }

        int oldEnd = this.cacheEnd;
        int oldStart = this.cacheStart;
        synchronized (this) {
            this.cacheStart = cacheStart;
            this.cacheEnd = cacheEnd;
        }
        // Clears only slots that leave the window: every old slot when the windows are disjoint,
        // otherwise the parts before the new start and after the new end.
        if ((cacheStart >= oldEnd) || (oldStart >= cacheEnd)) {
            for (int i = oldStart; i < oldEnd; i++) {
                clearSlot(i % DATA_CACHE_SIZE);
            }
        } else {
            for (int i = oldStart; i < cacheStart; i++) {
                clearSlot(i % DATA_CACHE_SIZE);
            }
            for (int i = cacheEnd; i < oldEnd; i++) {
                clearSlot(i % DATA_CACHE_SIZE);
            }
        }

        if (loaderThread != null) {
            loaderThread.requestLoad();
        }
    }

    private void clearSlot(final int slot) {
        this.cachedItems[slot] = null;
        this.itemVersions[slot] = -1L;
        this.slotVersions[slot] = -1L;
    }

    public final StoryAlbum getAlbumAt(int index) {
        return (StoryAlbum) (this.albums.get(index));
    }

}
