package com.obtatec.freya.gallery.core.app;

import android.os.Message;
import android.os.Process;

import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.ContentListener;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

import java.util.ArrayList;

/**
 * The entries of an album (its items, or its albums for a set of albums) as the slot renderers
 * and pages read them on the UI thread: size() and get(index). While resumed, a loader thread
 * reloads the album whenever its content changes and hands the new entries over to the UI thread
 * under the root view's lock, then asks for a frame. loadingListener hears onResume() when a load
 * starts and onPause() when it ended (after the new entries are in place).
 */
public class AlbumDataLoader {
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_UPDATE = 3;
    /** Entries read from the album per call. */
    private static final int BATCH = 500;

    /** Told of load start (onResume) and end (onPause); may be null. */
    public ActivityLifecycle loadingListener;

    protected final GalleryActivity activity;
    protected final Album source;

    private final LockedHandler mainHandler;
    /** Held here: the album keeps its listeners weakly. */
    private final ContentListener sourceListener = new ContentListener() {
        @Override
        public void onContentChanged() {
            LoaderThread thread = loader;
            if (thread != null) {
                thread.requestLoad();
            }
        }
    };

    /** The entries shown; replaced as a whole on the UI thread. */
    private PhotoItem[] entries = new PhotoItem[0];
    /** Album version the entries were read at, -1 before the first load. */
    private long loadedVersion = -1;
    private volatile LoaderThread loader;

    public AlbumDataLoader(GalleryActivity activity, Album source) {
        this.activity = activity;
        this.source = source;
        UiHandler root = activity.uiHandler;
        mainHandler = new LockedHandler(root) {
            @Override
            public void handleMessage(Message message) {
                LoadResult result = (LoadResult) message.obj;
                if (result.thread != loader) {
                    // From a thread stopped by pause(): stale.
                    return;
                }
                switch (message.what) {
                    case MSG_LOAD_START:
                        if (loadingListener != null) {
                            loadingListener.onResume();
                        }
                        break;
                    case MSG_UPDATE:
                        entries = result.entries;
                        loadedVersion = result.version;
                        activity.uiHandler.requestRender();
                        break;
                    case MSG_LOAD_FINISH:
                        if (loadingListener != null) {
                            loadingListener.onPause();
                        }
                        activity.uiHandler.requestRender();
                        break;
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    /** Number of entries loaded. */
    public int size() {
        return entries.length;
    }

    /** The entry at index, or null when it is not loaded (or out of range). */
    public PhotoItem get(int index) {
        PhotoItem[] current = entries;
        if (index < 0 || index >= current.length) {
            return null;
        }
        return current[index];
    }

    /** Starts loading and follows the album's changes until pause(). */
    public void resume() {
        if (loader != null) {
            return;
        }
        source.addContentListener(sourceListener);
        LoaderThread thread = new LoaderThread(loadedVersion);
        loader = thread;
        thread.start();
    }

    /** Stops loading; the loaded entries stay. */
    public void pause() {
        LoaderThread thread = loader;
        if (thread == null) {
            return;
        }
        loader = null;
        thread.terminate();
        source.removeContentListener(sourceListener);
    }

    /** What a load hands to the UI thread. */
    private static final class LoadResult {
        final LoaderThread thread;
        PhotoItem[] entries;
        long version;

        LoadResult(LoaderThread thread) {
            this.thread = thread;
        }
    }

    /**
     * Reloads the album when asked (at start and on each content change) and posts the entries
     * when its version moved on from the one shown.
     */
    private final class LoaderThread extends Thread {
        private boolean dirty = true;
        private boolean active = true;
        /** Version of the entries on screen: the thread reads the album only when it moved on. */
        private long shownVersion;

        LoaderThread(long shownVersion) {
            super("AlbumDataLoader");
            this.shownVersion = shownVersion;
        }

        synchronized void requestLoad() {
            dirty = true;
            notifyAll();
        }

        synchronized void terminate() {
            active = false;
            notifyAll();
        }

        private synchronized boolean waitForWork() {
            while (active && !dirty) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            dirty = false;
            return active;
        }

        private synchronized boolean isActive() {
            return active;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (waitForWork()) {
                LoadResult news = new LoadResult(this);
                mainHandler.obtainMessage(MSG_LOAD_START, news).sendToTarget();
                long version = source.reload();
                if (version != shownVersion) {
                    PhotoItem[] read = readEntries();
                    if (read == null) {
                        break;
                    }
                    news.entries = read;
                    news.version = version;
                    shownVersion = version;
                    mainHandler.obtainMessage(MSG_UPDATE, news).sendToTarget();
                }
                mainHandler.obtainMessage(MSG_LOAD_FINISH, news).sendToTarget();
            }
        }

        /** All entries, read in batches; null when stopped meanwhile. */
        private PhotoItem[] readEntries() {
            int count = source.getMediaItemCount();
            ArrayList<PhotoItem> list = new ArrayList<PhotoItem>(count);
            for (int start = 0; start < count; start += BATCH) {
                if (!isActive()) {
                    return null;
                }
                ArrayList batch = source.getMediaItems(start, Math.min(BATCH, count - start));
                if (batch.isEmpty()) {
                    break;
                }
                for (Object entry : batch) {
                    list.add((PhotoItem) entry);
                }
            }
            return list.toArray(new PhotoItem[list.size()]);
        }
    }
}
