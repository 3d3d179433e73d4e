/*
 * Serves as the top-level album whose children are story albums built in the background. When the
 * ContentWatcher over the folder table and the image and video stores reports a change, reload
 * cancels any running loader and submits a StoryBucketLoader to the thread pool. onFutureDone
 * keeps the result and posts a ReloadTask, so listeners hear of it on the main thread. The next
 * reload then swaps the result into subSets and takes a new version. Counts and paging flatten the
 * media of all child albums in order.
 */
package com.obtatec.freya.gallery.app.story.data;

import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.ContentWatcher;
import com.obtatec.freya.gallery.core.data.LocalImage;
import com.obtatec.freya.gallery.core.data.LocalVideo;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.TaskFuture;
import com.obtatec.freya.gallery.core.util.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;

public final class StoryAlbumSet extends Album implements FutureListener {
    private static final Uri sourceUris[] = {OtherFolderColumns.contentUri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI};

    /**
     * Replaced as a whole by reload. The counting and paging methods read it without the object
     * lock.
     */
    ArrayList subSets;
    private final ThreadPool threadPool;
    private final Handler handler;
    /**
     * loading, loadedItems and loader are touched only inside synchronized methods, which guards
     * them between the worker callback and reload.
     */
    private boolean loading;
    private ArrayList loadedItems;
    private TaskFuture loader;
    public final ContentWatcher changeTracker;
    AppComponents activity;
    StateLock dataManager;
    final CacheKey imagePath;
    final CacheKey videoPath;

    public StoryAlbumSet(final CacheKey path, final AppComponents activity) {
        super(path, nextVersionNumber());
        subSets = new ArrayList();
        this.activity = activity;
        dataManager = activity.getDataManager();
        handler = new Handler(activity.getMainLooper());
        threadPool = activity.getThreadPool();
        // Stays at -1 until the first finished load is swapped in by reload.
        dataVersion = -1L;
        changeTracker = new ContentWatcher(this, sourceUris, dataManager);
        imagePath = LocalImage.ITEM_PATH;
        videoPath = LocalVideo.ITEM_PATH;
    }

    @Override
    public final int getMediaItemCount() {
        return getTotalMediaItemCount();
    }

    @Override
    public final ArrayList getMediaItems(final int start, final int count) {
        // Skips whole albums until start falls inside one, then takes slices. For example, with
        // album sizes 3 and 5, start 4 and count 3 skip the first album (startIndex becomes 1) and
        // take items 1 to 3 of the second.
        final ArrayList albums = new ArrayList();
        int remainingCount = count;
        int startIndex = start;
        for (final Iterator iterator = subSets.iterator(); iterator.hasNext(); ) {
            final Album album = (Album) iterator.next();
            final int numAlbums = album.getMediaItemCount();
            if (remainingCount <= 0) {
                break;
            }
            if (startIndex < numAlbums) {
                final int sliceSize = (startIndex + remainingCount <= numAlbums) ? remainingCount : (numAlbums - startIndex);
                final ArrayList items = album.getMediaItems(startIndex, sliceSize);
                albums.addAll(items);
                // Subtracts the number of items actually returned, so a short slice leaves the
                // remaining count for the next album.
                remainingCount -= items.size();
                startIndex = 0;
            } else {
                startIndex -= numAlbums;
            }
        }
        return albums;
    }

    @Override
    public final synchronized void onFutureDone(final TaskFuture task) {
        // A task that has been replaced by a newer loader is ignored, so only the latest
        // submission's result is kept.
        if (loader == task) {
            loadedItems = (ArrayList) task.get();
            loading = false;
            // A null result becomes an empty list, which still replaces subSets on the next
            // reload.
            if (loadedItems == null) {
                loadedItems = new ArrayList();
            }
            handler.post(new ReloadTask(this));
        }
    }

    @Override
    public final String getName() {
        return "NO GOOD STORIES";
    }

    @Override
    public final synchronized long reload() {
        // A load starts only when changeTracker reports a change; otherwise reload just picks up
        // any result that has already finished.
        if (changeTracker.isDirty()) {
            if (loader != null) {
                loader.cancel();
            }
            loading = true;
            loader = threadPool.submit(new StoryBucketLoader(this), this);
        }
        // Swaps in the finished result only once, then clears it, so the version advances only
        // when new data has arrived.
        if (loadedItems != null) {
            subSets = loadedItems;
            dataVersion = nextVersionNumber();
            loadedItems = null;
        }
        return dataVersion;
    }

    @Override
    public final synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public final int getTotalMediaItemCount() {
        int size = 0;
        for (final Iterator iterator = subSets.iterator(); iterator.hasNext(); ) {
            final Album album = (Album) iterator.next();
            size += album.getMediaItemCount();
        }
        return size;
    }

    @Override
    public final int getSupportedOperations() {
        return 5;
    }
}
