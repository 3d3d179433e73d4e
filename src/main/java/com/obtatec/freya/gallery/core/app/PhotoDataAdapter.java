package com.obtatec.freya.gallery.core.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.ContentListener;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.gif.GifDecoder;
import com.obtatec.freya.gallery.core.gif.StandardGifDecoder;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.ui.GifContainer;
import com.obtatec.freya.gallery.core.ui.PhotoView;
import com.obtatec.freya.gallery.core.ui.UiHandler;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.util.TaskFuture;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The PhotoModel over a set: on the thread pool it brings the set up to date and loads a window
 * of items around the current one (found again by its path after changes), and it decodes the
 * images of the current item and its two neighbours (a screen-sized still image, the thumbnail of
 * a video, or a GifContainer for an animated GIF). Content changes of the set load it again while
 * resumed. Results are taken over on the main thread under the root view's lock, where the
 * dataListener hears of them and the PhotoView is redrawn.
 */
public class PhotoDataAdapter implements PhotoModel {
    private static final String TAG = "PhotoDataAdapter";
    /** Items kept on each side of the current one. */
    private static final int WINDOW = 4;
    /** Items read at a time while looking for the current path in the whole set. */
    private static final int SEARCH_BATCH = 500;
    /** DecodeOptions type of a full (screen-sized) image. */
    private static final int TYPE_FULL = 1;

    public PhotoDataListener dataListener;

    private final GalleryActivity activity;
    private final PhotoView photoView;
    private final Album mediaSet;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int screenNailSize;
    private final ContentListener contentListener = new ContentListener() {
        @Override
        public void onContentChanged() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final UiHandler root = activity.uiHandler;
                    root.lock();
                    try {
                        if (active) {
                            startLoad();
                        }
                    } finally {
                        root.unlock();
                    }
                }
            });
        }
    };

    private CacheKey currentPath;
    private int currentIndex;
    private int windowStart;
    private ArrayList<MediaItem> window = new ArrayList<MediaItem>();
    private int size;
    private boolean loaded;
    private boolean active;
    private TaskFuture loadFuture;
    private boolean reloadPending;
    private final HashMap<CacheKey, ImageEntry> images = new HashMap<CacheKey, ImageEntry>();

    /**
     * @param mediaSet the set to show; null shows the item alone
     * @param itemPath the item to show first; null takes the one at the index
     * @param index where the item is expected in the set
     */
    public PhotoDataAdapter(GalleryActivity activity, PhotoView photoView, Album mediaSet,
            CacheKey itemPath, int index) {
        this.activity = activity;
        this.photoView = photoView;
        this.mediaSet = mediaSet;
        currentPath = itemPath;
        currentIndex = Math.max(0, index);
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenNailSize = Math.max(640, Math.min(2048, Math.max(metrics.widthPixels, metrics.heightPixels)));
    }

    @Override
    public void resume() {
        if (active) {
            return;
        }
        active = true;
        if (mediaSet != null) {
            mediaSet.addContentListener(contentListener);
        }
        startLoad();
        updateImages();
    }

    @Override
    public void pause() {
        if (!active) {
            return;
        }
        active = false;
        if (mediaSet != null) {
            mediaSet.removeContentListener(contentListener);
        }
        reloadPending = false;
        if (loadFuture != null) {
            loadFuture.cancel();
            loadFuture = null;
        }
        for (ImageEntry entry : images.values()) {
            entry.release();
        }
        images.clear();
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        final int i = currentIndex + offset - windowStart;
        if (i < 0 || i >= window.size()) {
            return null;
        }
        return window.get(i);
    }

    @Override
    public void setCurrentPhoto(CacheKey path) {
        if (path == null) {
            return;
        }
        final int i = indexInWindow(path);
        if (i >= 0) {
            setCurrent(windowStart + i, path);
        } else {
            // Not loaded here: the next load looks for it.
            currentPath = path;
        }
        if (active) {
            startLoad();
        }
    }

    @Override
    public boolean isEmpty() {
        return loaded && size == 0;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public BitmapTexture getScreenNail(int offset) {
        final ImageEntry entry = getEntry(offset);
        return entry == null ? null : entry.screenNail;
    }

    @Override
    public GifContainer getGifContainer(int offset) {
        final ImageEntry entry = getEntry(offset);
        return entry == null ? null : entry.gif;
    }

    private ImageEntry getEntry(int offset) {
        final MediaItem item = getMediaItem(offset);
        if (item == null) {
            return null;
        }
        // A changed item shows its old image until the new one is decoded.
        return images.get(item.path);
    }

    private int indexInWindow(CacheKey path) {
        for (int i = 0, n = window.size(); i < n; i++) {
            if (window.get(i).path == path || window.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void setCurrent(int index, CacheKey path) {
        final boolean changed = index != currentIndex || path != currentPath;
        currentIndex = index;
        currentPath = path;
        updateImages();
        if (changed && dataListener != null) {
            dataListener.onPhotoChanged(index, path);
        }
        photoView.invalidate();
    }

    /** Loads the window around the current item; while a load runs, another one follows it. */
    private void startLoad() {
        if (loadFuture != null) {
            reloadPending = true;
            return;
        }
        if (dataListener != null) {
            dataListener.onLoadStarted();
        }
        final LoadJob job = new LoadJob(currentPath, currentIndex);
        loadFuture = activity.getThreadPool().submit(job, job);
    }

    /** Under the lock, on the main thread. */
    private void onLoaded(LoadJob job, LoadResult result) {
        loadFuture = null;
        if (!active) {
            return;
        }
        if (result != null) {
            loaded = true;
            size = result.count;
            windowStart = result.start;
            window = result.items;
            final int i = currentPath == null ? -1 : indexInWindow(currentPath);
            if (i >= 0) {
                setCurrent(windowStart + i, currentPath);
            } else if (currentPath == job.path || currentPath != null && currentPath.equals(job.path)) {
                // The item is gone (or none was asked for): the one now at its place is shown.
                final int index = size == 0 ? 0 : Math.min(result.index, size - 1);
                final int at = index - windowStart;
                setCurrent(index, at >= 0 && at < window.size() ? window.get(at).path : null);
            } else {
                // Moved on meanwhile, outside this window: load around the new item.
                reloadPending = true;
            }
            updateImages();
            if (dataListener != null) {
                dataListener.onLoadFinished();
            }
            photoView.invalidate();
        }
        if (reloadPending) {
            reloadPending = false;
            startLoad();
        }
    }

    /** Decodes the images of the current item and its neighbours; frees the others. */
    private void updateImages() {
        if (!active) {
            return;
        }
        final HashMap<CacheKey, Boolean> wanted = new HashMap<CacheKey, Boolean>();
        final int[] order = {0, 1, -1};
        for (int offset : order) {
            final MediaItem item = getMediaItem(offset);
            if (item == null) {
                continue;
            }
            wanted.put(item.path, Boolean.TRUE);
            ImageEntry entry = images.get(item.path);
            if (entry == null) {
                entry = new ImageEntry(item);
                images.put(item.path, entry);
                entry.request();
            } else if (entry.version != item.getDataVersion()) {
                // Decoded again once a decode in flight has landed (see onFutureDone).
                entry.item = item;
                if (entry.future == null) {
                    entry.request();
                }
            }
        }
        final Iterator<Map.Entry<CacheKey, ImageEntry>> it = images.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<CacheKey, ImageEntry> e = it.next();
            if (!wanted.containsKey(e.getKey())) {
                e.getValue().release();
                it.remove();
            }
        }
    }

    /** What a load found: the count, and the items from start on, with the current item's index. */
    private static final class LoadResult {
        int count;
        int start;
        int index;
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    }

    private final class LoadJob implements Job, FutureListener {
        final CacheKey path;
        final int hint;

        LoadJob(CacheKey path, int hint) {
            this.path = path;
            this.hint = hint;
        }

        @Override
        public Object run(CancelSignal signal) {
            final LoadResult result = new LoadResult();
            if (mediaSet == null) {
                // One item on its own.
                final PhotoItem item = path == null ? null : activity.getDataManager().getMediaObject(path);
                if (item instanceof MediaItem) {
                    result.count = 1;
                    result.items.add((MediaItem) item);
                }
                return result;
            }
            mediaSet.reload();
            result.count = mediaSet.getMediaItemCount();
            int index = Math.max(0, Math.min(hint, result.count - 1));
            if (path != null) {
                final int found = find(signal, index, result.count);
                if (found >= 0) {
                    index = found;
                }
            }
            if (signal.isCancelled()) {
                return null;
            }
            result.index = index;
            result.start = Math.max(0, index - WINDOW);
            for (Object object : mediaSet.getMediaItems(result.start, 2 * WINDOW + 1)) {
                if (object instanceof MediaItem) {
                    result.items.add((MediaItem) object);
                }
            }
            return result;
        }

        /** The index of path: near the hint first, then anywhere; -1 when it is not there. */
        private int find(CancelSignal signal, int near, int count) {
            final int start = Math.max(0, near - WINDOW);
            final int found = indexOf(mediaSet.getMediaItems(start, 2 * WINDOW + 1));
            if (found >= 0) {
                return start + found;
            }
            for (int from = 0; from < count && !signal.isCancelled(); from += SEARCH_BATCH) {
                final int i = indexOf(mediaSet.getMediaItems(from, SEARCH_BATCH));
                if (i >= 0) {
                    return from + i;
                }
            }
            return -1;
        }

        private int indexOf(ArrayList list) {
            for (int i = 0, n = list.size(); i < n; i++) {
                final Object object = list.get(i);
                if (object instanceof MediaItem && ((MediaItem) object).path.equals(path)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onFutureDone(final TaskFuture future) {
            final LoadResult result = (LoadResult) future.get();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final UiHandler root = activity.uiHandler;
                    root.lock();
                    try {
                        if (loadFuture == future) {
                            onLoaded(LoadJob.this, result);
                        }
                    } finally {
                        root.unlock();
                    }
                }
            });
        }
    }

    /** The decoded image of one item: a still image or, for an animated GIF, its player. */
    private final class ImageEntry implements Job, FutureListener {
        MediaItem item;
        long version;
        TaskFuture future;
        BitmapTexture screenNail;
        GifContainer gif;
        private boolean released;

        ImageEntry(MediaItem item) {
            this.item = item;
        }

        /** Decodes the item's current version on the thread pool. */
        void request() {
            version = item.getDataVersion();
            future = activity.getThreadPool().submit(this, this);
        }

        @Override
        public Object run(CancelSignal signal) {
            if ("image/gif".equalsIgnoreCase(item.getMimeType())) {
                final GifContainer container = decodeGif();
                if (container != null || signal.isCancelled()) {
                    return container;
                }
            }
            return item.requestImage(new DecodeOptions(TYPE_FULL, screenNailSize)).run(signal);
        }

        /** A player for a GIF of more than one frame, else null (shown as a still image). */
        private GifContainer decodeGif() {
            final String file = item.getFilePath();
            if (file == null) {
                return null;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                final GifDecoder decoder = new StandardGifDecoder();
                decoder.read(in);
                if (decoder.getFrameCount() <= 1) {
                    decoder.recycle();
                    return null;
                }
                return new GifContainer(activity, decoder);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot play " + file, e);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }

        @Override
        public void onFutureDone(TaskFuture f) {
            final Object result = f.get();
            final UiHandler root = activity.uiHandler;
            root.lock();
            try {
                if (released || f.isCancelled() || f != future) {
                    drop(result);
                    return;
                }
                future = null;
                if (result instanceof GifContainer || result instanceof Bitmap) {
                    releaseImages();
                }
                if (result instanceof GifContainer) {
                    gif = (GifContainer) result;
                } else if (result instanceof Bitmap) {
                    screenNail = new BitmapTexture((Bitmap) result);
                }
                if (version != item.getDataVersion()) {
                    request();
                }
            } finally {
                root.unlock();
            }
            photoView.invalidate();
        }

        private void drop(Object result) {
            if (result instanceof GifContainer) {
                ((GifContainer) result).release();
            } else if (result instanceof Bitmap) {
                ((Bitmap) result).recycle();
            }
        }

        void release() {
            released = true;
            if (future != null) {
                future.cancel();
                future = null;
            }
            releaseImages();
        }

        private void releaseImages() {
            if (gif != null) {
                gif.release();
                gif = null;
            }
            if (screenNail != null) {
                screenNail.recycle();
                screenNail = null;
            }
        }
    }
}
