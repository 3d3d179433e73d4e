package com.obtatec.freya.gallery.core.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.WeakHashMap;

/**
 * The data manager, one per process (AppComponents.getDataManager()). It routes a path to the
 * media source of its first segment, keeps one object per path (a weak reference held by the
 * CacheKey, made and looked up under {@link #LOCK}), and tells albums about content changes.
 * While it is locked (a batch job runs) change notices wait and are sent when it is unlocked.
 */
public class StateLock {

    private static final String TAG = "StateLock";

    /** Guards making and looking up media objects. */
    public static final Object LOCK = new Object();

    /** Counts the data managers made; objects made under an earlier one are not handed out. */
    static volatile int generation;

    private final int madeIn;

    private final Context context;
    private final AppComponents app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, MediaSource> sources = new HashMap<String, MediaSource>();
    private final HashMap<Uri, UriObserver> observers = new HashMap<Uri, UriObserver>();
    private final LinkedHashSet<ContentWatcher> pending = new LinkedHashSet<ContentWatcher>();
    private int lockCount;
    private boolean refreshing;

    public StateLock(Context context) {
        madeIn = ++generation;
        this.context = context;
        if (context instanceof AppComponents) {
            app = (AppComponents) context;
        } else if (context.getApplicationContext() instanceof AppComponents) {
            app = (AppComponents) context.getApplicationContext();
        } else {
            app = null;
        }
    }

    /** Registers the sources this package serves: "local" (MediaStore) and "filter". */
    public synchronized void initialize() {
        if (app != null) {
            addSource(new LocalSource(this, app));
        } else {
            Log.w(TAG, "no AppComponents: the local source is not served");
        }
        addSource(new FilterSource(this));
    }

    /** Serves the source's prefix from now on; a source of the same prefix is replaced. */
    public synchronized void addSource(MediaSource source) {
        sources.put(source.getPrefix(), source);
    }

    /** Adds every MediaSource in the collection (what a PluginProvider provides); null adds none. */
    public void addSources(Collection collection) {
        if (collection == null) {
            return;
        }
        for (Object source : collection) {
            if (source instanceof MediaSource) {
                addSource((MediaSource) source);
            }
        }
    }

    private synchronized MediaSource getSource(String prefix) {
        return sources.get(prefix);
    }

    /** The object already made for the path, or null. */
    public static PhotoItem peek(CacheKey path) {
        synchronized (LOCK) {
            return path.getObject();
        }
    }

    /** The object for the path, made by its source on first use; null when none serves it. */
    public PhotoItem getMediaObject(CacheKey path) {
        synchronized (LOCK) {
            PhotoItem object = path.getObject();
            if (object != null) {
                return object;
            }
            MediaSource source = getSource(path.getPrefix());
            if (source == null) {
                Log.w(TAG, "no source for " + path);
                return null;
            }
            try {
                object = source.createMediaObject(path);
                // A data manager that a newer one replaced (a late task of an earlier run) keeps
                // none of its objects, so the newer one is not handed them.
                if (madeIn != generation) {
                    path.setObject(null);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot create " + path, e);
                return null;
            }
            if (object == null) {
                Log.w(TAG, "nothing at " + path);
            }
            return object;
        }
    }

    public PhotoItem getMediaObject(String path) {
        return getMediaObject(CacheKey.fromString(path));
    }

    /** The album for the path, or null when none (or no album) is there. */
    public Album getMediaSet(CacheKey path) {
        PhotoItem object = getMediaObject(path);
        if (object instanceof Album) {
            return (Album) object;
        }
        if (object != null) {
            Log.w(TAG, "not an album: " + path);
        }
        return null;
    }

    public Album getMediaSet(String path) {
        return getMediaSet(CacheKey.fromString(path));
    }

    /**
     * The path of the album an item is shown in: the folder of a local photo or video
     * ("/local/all/{bucket id}"), else the path without its last segment.
     */
    public CacheKey getParentPath(CacheKey path) {
        PhotoItem object = getMediaObject(path);
        if (object instanceof Folder) {
            return LocalSource.ALBUM_PATH.getChild(((Folder) object).bucketId);
        }
        return path.getParent();
    }

    /** Deletes the object at the path. */
    public void delete(CacheKey path) {
        PhotoItem object = getMediaObject(path);
        if (object == null) {
            Log.w(TAG, "nothing to delete at " + path);
            return;
        }
        object.delete();
    }

    /**
     * Locks (true) or unlocks (false) the data for a batch job. Locks nest; change notices that
     * come while locked are sent once the last lock goes.
     */
    public void setLocked(boolean locked) {
        ArrayList<ContentWatcher> toNotify = null;
        synchronized (this) {
            if (locked) {
                lockCount++;
            } else if (lockCount > 0) {
                lockCount--;
                if (lockCount == 0 && !pending.isEmpty()) {
                    toNotify = new ArrayList<ContentWatcher>(pending);
                    pending.clear();
                }
            }
        }
        if (toNotify != null) {
            for (ContentWatcher watcher : toNotify) {
                watcher.notifyChange();
            }
        }
    }

    public synchronized boolean isLocked() {
        return lockCount > 0;
    }

    /**
     * Marks a media scan as running (true). When it ends (false) every watched album is told its
     * content changed, since the scan may have changed anything.
     */
    public void setRefreshing(boolean refreshing) {
        ArrayList<ContentWatcher> all = new ArrayList<ContentWatcher>();
        synchronized (this) {
            boolean ended = this.refreshing && !refreshing;
            this.refreshing = refreshing;
            if (ended) {
                for (UriObserver observer : observers.values()) {
                    all.addAll(observer.watchers());
                }
            }
        }
        for (ContentWatcher watcher : new LinkedHashSet<ContentWatcher>(all)) {
            deliver(watcher);
        }
    }

    public synchronized boolean isRefreshing() {
        return refreshing;
    }

    /** Has the watcher told when content under the uri changes. */
    synchronized void registerWatcher(Uri uri, ContentWatcher watcher) {
        UriObserver observer = observers.get(uri);
        if (observer == null) {
            observer = new UriObserver(mainHandler);
            try {
                context.getContentResolver().registerContentObserver(uri, true, observer);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot observe " + uri, e);
            }
            observers.put(uri, observer);
        }
        observer.add(watcher);
    }

    synchronized void unregisterWatcher(ContentWatcher watcher) {
        for (UriObserver observer : observers.values()) {
            observer.remove(watcher);
        }
        pending.remove(watcher);
    }

    /** Passes a change to the watcher, or keeps it for the unlock. */
    private void deliver(ContentWatcher watcher) {
        synchronized (this) {
            if (lockCount > 0) {
                watcher.markDirty();
                pending.add(watcher);
                return;
            }
        }
        watcher.notifyChange();
    }

    /** One observer per URI, fanning a change out to the watchers registered on it. */
    private final class UriObserver extends ContentObserver {
        private final WeakHashMap<ContentWatcher, Object> watchers = new WeakHashMap<ContentWatcher, Object>();

        UriObserver(Handler handler) {
            super(handler);
        }

        synchronized void add(ContentWatcher watcher) {
            watchers.put(watcher, null);
        }

        synchronized void remove(ContentWatcher watcher) {
            watchers.remove(watcher);
        }

        synchronized ArrayList<ContentWatcher> watchers() {
            return new ArrayList<ContentWatcher>(watchers.keySet());
        }

        @Override
        public void onChange(boolean selfChange) {
            for (ContentWatcher watcher : watchers()) {
                deliver(watcher);
            }
        }
    }
}
