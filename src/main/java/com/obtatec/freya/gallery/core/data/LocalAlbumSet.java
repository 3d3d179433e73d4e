/*
 * Builds the list of device folders that hold photos or videos, each one a LocalAlbum, ordered by
 * the date of its newest item. One query per media table collects each bucket's newest date and
 * first known name. The mode then keeps all folders, only those outside the hidden-folder table,
 * or only those inside it. The list is cached under this object's lock and rebuilt when the
 * watcher reports a change. A bucket's existing LocalAlbum is reused across rebuilds.
 */
package com.obtatec.freya.gallery.core.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.core.app.AppComponents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of the device's folders (MediaStore buckets that hold photos or videos), the folder with
 * the newest item first. Its items are {@link LocalAlbum}s ("/local/all/{bucket id}"). Depending
 * on the mode it holds every folder, the folders not in the hidden-folder list (the story
 * provider's other_folder table), or only those.
 */
public class LocalAlbumSet extends Album {

    public static final int MODE_ALL = 0;
    public static final int MODE_SHOWN = 1;
    public static final int MODE_OTHER = 2;

    private static final String TAG = "LocalAlbumSet";
    private static final String[] BUCKET_PROJECTION = {"bucket_id", "bucket_display_name", "datetaken"};

    private final AppComponents app;
    private final StateLock dataManager;
    private final int mode;
    private final ContentWatcher watcher;
    private ArrayList<LocalAlbum> albums;

    LocalAlbumSet(CacheKey path, AppComponents app, StateLock dataManager, int mode) {
        super(path, nextVersionNumber());
        this.app = app;
        this.dataManager = dataManager;
        this.mode = mode;
        // Only the filtering modes depend on the hidden-folder table, so only they watch it.
        Uri[] uris = mode == MODE_ALL
                ? new Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}
                : new Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        OtherFolderColumns.contentUri};
        this.watcher = new ContentWatcher(this, uris, dataManager);
    }

    @Override
    public String getName() {
        return path.toString();
    }

    @Override
    public synchronized long reload() {
        // The folder list is rebuilt when the watcher reports a change or nothing is loaded yet.
        if (watcher.isDirty() || albums == null) {
            albums = loadAlbums();
            dataVersion = nextVersionNumber();
        }
        // A change inside a folder also changes the set (counts, covers).
        for (LocalAlbum album : albums) {
            // A folder whose version is newer than the set's makes the set take a new version too,
            // even when the folder list itself did not change.
            if (album.reload() > dataVersion) {
                dataVersion = nextVersionNumber();
            }
        }
        return dataVersion;
    }

    private synchronized ArrayList<LocalAlbum> albums() {
        if (albums == null) {
            watcher.isDirty();
            albums = loadAlbums();
        }
        return albums;
    }

    /** Reads the buckets of both tables, newest item first, and keeps those the mode wants. */
    private ArrayList<LocalAlbum> loadAlbums() {
        // Keyed by bucket id in first-seen order, so a bucket found in both tables gets one entry.
        LinkedHashMap<Integer, String> names = new LinkedHashMap<Integer, String>();
        LinkedHashMap<Integer, Long> newest = new LinkedHashMap<Integer, Long>();
        Uri[] tables = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            Cursor c = app.getContentResolver().query(table, BUCKET_PROJECTION, null, null, "datetaken DESC");
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    int bucket = c.getInt(0);
                    long taken = c.getLong(2);
                    Long known = newest.get(bucket);
                    // Keeps the latest date across both tables: a folder with a photo at 500 and a
                    // video at 700 sorts at 700.
                    if (known == null || taken > known) {
                        newest.put(bucket, taken);
                    }
                    // The first non-null name is kept; a null name from one row is replaced by a
                    // later row's name.
                    if (!names.containsKey(bucket) || names.get(bucket) == null) {
                        names.put(bucket, c.getString(1));
                    }
                }
            } finally {
                c.close();
            }
        }
        // MODE_ALL reads no hidden list, so the filter below skips nothing.
        HashSet<Integer> hidden = mode == MODE_ALL ? new HashSet<Integer>() : queryHiddenBuckets();
        ArrayList<Map.Entry<Integer, Long>> order = new ArrayList<Map.Entry<Integer, Long>>(newest.entrySet());
        java.util.Collections.sort(order, new java.util.Comparator<Map.Entry<Integer, Long>>() {
            @Override
            public int compare(Map.Entry<Integer, Long> a, Map.Entry<Integer, Long> b) {
                // Later dates come first. The sort is stable, so folders with equal dates keep
                // their first-seen order.
                return Long.compare(b.getValue(), a.getValue());
            }
        });
        ArrayList<LocalAlbum> result = new ArrayList<LocalAlbum>();
        for (Map.Entry<Integer, Long> e : order) {
            int bucket = e.getKey();
            boolean isHidden = hidden.contains(bucket);
            if ((mode == MODE_SHOWN && isHidden) || (mode == MODE_OTHER && !isHidden)) {
                continue;
            }
            result.add(albumFor(bucket, names.get(bucket)));
        }
        return result;
    }

    private LocalAlbum albumFor(int bucket, String name) {
        CacheKey key = LocalSource.ALBUM_PATH.getChild(bucket);
        // The lock is held across both peek and creation, so the lookup and the creation form one
        // step for any thread that takes the same lock.
        synchronized (StateLock.LOCK) {
            // An album already in the cache is reused, which keeps its loaded order and version;
            // only its name is refreshed.
            PhotoItem existing = StateLock.peek(key);
            if (existing instanceof LocalAlbum) {
                ((LocalAlbum) existing).setBucketName(name);
                return (LocalAlbum) existing;
            }
            PhotoItem made = dataManager.getMediaObject(key);
            if (made instanceof LocalAlbum) {
                ((LocalAlbum) made).setBucketName(name);
                return (LocalAlbum) made;
            }
            throw new IllegalStateException("no album at " + key);
        }
    }

    /** Bucket ids of the hidden-folder list; none when it cannot be read. */
    private HashSet<Integer> queryHiddenBuckets() {
        HashSet<Integer> ids = new HashSet<Integer>();
        Cursor c = null;
        try {
            c = app.getContentResolver().query(OtherFolderColumns.contentUri,
                    new String[] {"other_bucket_id"}, null, null, null);
            // A null cursor reads as an empty list.
            while (c != null && c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read the hidden folders", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    @Override
    public int getMediaItemCount() {
        return albums().size();
    }

    @Override
    public int getTotalMediaItemCount() {
        int total = 0;
        // Loads each folder's order first if it is not loaded yet.
        for (LocalAlbum album : albums()) {
            total += album.getMediaItemCount();
        }
        return total;
    }

    @Override
    public ArrayList getMediaItems(int start, int count) {
        ArrayList<LocalAlbum> all = albums();
        if (start < 0 || start >= all.size() || count <= 0) {
            return new ArrayList<LocalAlbum>();
        }
        // Returns a copy of the slice, so changes to the returned list do not touch the cached
        // one. The bounds follow LocalAlbum.getMediaItems.
        return new ArrayList<LocalAlbum>(all.subList(start, Math.min(all.size(), start + count)));
    }

    @Override
    public void release() {
        synchronized (this) {
            // Clearing under the lock and marking the watcher dirty makes the next read rebuild
            // the list.
            albums = null;
        }
        watcher.markDirty();
    }
}
