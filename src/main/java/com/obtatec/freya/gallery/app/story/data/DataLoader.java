/*
 * Background thread that keeps the story cache filled. Each pass reloads the source, then asks the
 * main handler through FetchTask what the cache lacks. It gathers albums and up to 64 items on its
 * own thread and hands them back through UpdateTask, then repeats. It sleeps only after a fetch
 * finds nothing to do, and requestLoad or stopLoading wake it.
 */
package com.obtatec.freya.gallery.app.story.data;

import android.util.Log;

import java.util.ArrayList;

public final class DataLoader extends Thread {

    private boolean loading;
    final StoryDataCache owner;
    private volatile boolean pendingLoad;
    private volatile boolean running;

    public DataLoader(StoryDataCache owner) {
        this.running = true;
        this.pendingLoad = true;
        this.loading = false;
        this.owner = owner;
        setPriority(MAX_PRIORITY);
    }

    /**
     * Posts a message only on a real change, so load start and finish reach the handler once each.
     */
    private void setLoadingState(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        this.owner.mainHandler
                .sendEmptyMessage(loading ? StoryDataHandler.MSG_LOAD_START
                        : StoryDataHandler.MSG_LOAD_FINISH);
    }

    public final synchronized void requestLoad() {
        this.pendingLoad = true;
        notifyAll();
    }

    public final synchronized void stopLoading() {
        this.running = false;
        notifyAll();
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Starts false so the first pass fetches without waiting.
        boolean isNotLoaded = false;
        while (this.running) {
            synchronized (this) {
                // Waits only after a fetch returned null; a non-null result means more work may
                // remain, so the loop fetches again at once.
                if (this.running && !this.pendingLoad && isNotLoaded) {
                    if (!this.owner.source.isLoading()) {
                        setLoadingState(false);
                    }
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                        Log.w("StoryDataLoader", "unexpected interrupt: "
                                + this);
                    }

                    continue;

                }
                // Cleared inside the lock, so a requestLoad arriving during the load below sets it
                // again and forces another pass.
                this.pendingLoad = false;
            }
            setLoadingState(true);
            // reload() starts the story load when the content changed and swaps in a finished
            // one; it returns the version now current.
            long currentVersion = this.owner.source.reload();
            LoadResult queryResult = (LoadResult) this.owner
                    .runOnMainThread(new FetchTask(this.owner, currentVersion));

            isNotLoaded = (queryResult == null);

            if (isNotLoaded) {
                continue;
            }

            // A version that differs from the current one means the cache's album list is stale,
            // so the list is rebuilt from the source's sub-sets and recounted on this thread.
            if (queryResult.version != currentVersion) {
                ArrayList storyGroups = new ArrayList();
                storyGroups.addAll(this.owner.source.subSets);

                queryResult.totalMediaCount = StoryDataCache.countItems(storyGroups);
                queryResult.albumCount = storyGroups.size();
                queryResult.albums = storyGroups;
                queryResult.version = currentVersion;
            }

            if (queryResult.count > 0) {
                queryResult.mediaItems = this.owner.source.getMediaItems(queryResult.startIndex, queryResult.count);
            }
            this.owner.runOnMainThread(new UpdateTask(this.owner, queryResult));
        }
        setLoadingState(false);
        return;
    }
}
