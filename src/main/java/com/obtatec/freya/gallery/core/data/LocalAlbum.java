/*
 * Lists one MediaStore bucket's photos and videos as media items in a newest-first order. A light
 * index of (table, id, date taken) is read from both tables and merged by one comparator. Pages of
 * real items are then built when asked for, by querying full rows by id in batches. The index is
 * cached in entries under the object's lock, and it is rebuilt when reload() finds the watcher
 * dirty or after release() clears it.
 */
package com.obtatec.freya.gallery.core.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtatec.freya.gallery.core.app.AppComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * One folder (MediaStore bucket) of photos and videos, newest first (date taken, then id). The
 * order is read by a light query on load and on reload() after a change; the items of a page are
 * read when asked for.
 */
public class LocalAlbum extends Album {

    /**
     * Most ids bound into one _id IN (...) clause; a page of 950 image ids is read in three
     * queries of 400, 400 and 150.
     */
    private static final int IN_BATCH = 400;
    private static final String[] INDEX_PROJECTION = {"_id", "datetaken"};
    /**
     * Images first, videos second: loadEntries relies on this order to tell the two tables apart
     * by index.
     */
    private static final Uri[] WATCHED = {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    };

    /** One row of the order: which table, which id, when taken. */
    private static final class Entry {
        final boolean isImage;
        final int id;
        final long dateTaken;

        Entry(boolean isImage, int id, long dateTaken) {
            this.isImage = isImage;
            this.id = id;
            this.dateTaken = dateTaken;
        }
    }

    /**
     * Orders by date taken, later first, then by id, higher first. It compares rather than
     * subtracts, so large values cannot overflow into a wrong sign. An image and a video with the
     * same date and id compare equal and keep the order the stable sort finds them in.
     */
    private static final Comparator<Entry> NEWEST_FIRST = new Comparator<Entry>() {
        @Override
        public int compare(Entry a, Entry b) {
            if (a.dateTaken != b.dateTaken) {
                return a.dateTaken > b.dateTaken ? -1 : 1;
            }
            return a.id == b.id ? 0 : (a.id > b.id ? -1 : 1);
        }
    };

    private final AppComponents app;
    private final int bucketId;
    private final ContentWatcher watcher;
    private String name;
    /**
     * Null until first needed or after release(). The list is replaced as a whole, never changed
     * in place, and it is read and written under this object's lock.
     */
    private ArrayList<Entry> entries;

    LocalAlbum(CacheKey path, AppComponents app, StateLock dataManager, int bucketId, String name) {
        super(path, nextVersionNumber());
        this.app = app;
        this.bucketId = bucketId;
        this.name = name;
        this.watcher = new ContentWatcher(this, WATCHED, dataManager);
    }

    public int getBucketId() {
        return bucketId;
    }

    /**
     * A null name is ignored, so a name already known is not cleared.
     */
    void setBucketName(String name) {
        if (name != null) {
            synchronized (this) {
                this.name = name;
            }
        }
    }

    @Override
    public synchronized String getName() {
        // Read once and kept. An empty result from queryName is not null, so it is cached too and
        // not asked for again.
        if (name == null) {
            name = queryName();
        }
        return name;
    }

    /**
     * Asks the image table and then the video table for a row of the bucket, and returns the first
     * non-null name. A table whose query gives no cursor is skipped, and the result is empty when
     * no name is found.
     */
    private String queryName() {
        String[] args = {String.valueOf(bucketId)};
        for (Uri uri : WATCHED) {
            Cursor c = app.getContentResolver().query(uri, new String[] {"bucket_display_name"},
                    "bucket_id=?", args, null);
            if (c == null) {
                continue;
            }
            try {
                if (c.moveToNext() && c.getString(0) != null) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return "";
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendQueryParameter("bucketId", String.valueOf(bucketId)).build();
    }

    @Override
    public synchronized long reload() {
        // Only a rebuild moves the version, so callers can compare versions to see whether the
        // order changed.
        if (watcher.isDirty() || entries == null) {
            entries = loadEntries();
            dataVersion = nextVersionNumber();
        }
        return dataVersion;
    }

    private synchronized ArrayList<Entry> entries() {
        if (entries == null) {
            watcher.isDirty();
            entries = loadEntries();
        }
        return entries;
    }

    private ArrayList<Entry> loadEntries() {
        ArrayList<Entry> list = new ArrayList<Entry>();
        String[] args = {String.valueOf(bucketId)};
        for (int t = 0; t < 2; t++) {
            boolean isImage = t == 0;
            Cursor c = app.getContentResolver().query(WATCHED[t], INDEX_PROJECTION, "bucket_id=?",
                    args, "datetaken DESC, _id DESC");
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    list.add(new Entry(isImage, c.getInt(0), c.getLong(1)));
                }
            } finally {
                c.close();
            }
        }
        // Each query is sorted on its own, so the two lists are merged here. Images (date 100, id
        // 5) and (90, id 9) and a video (100, id 7) end up as video 7, image 5, image 9.
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    @Override
    public int getMediaItemCount() {
        return entries().size();
    }

    @Override
    public ArrayList getMediaItems(int start, int count) {
        ArrayList<Entry> all = entries();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // A negative start, a start past the end or a non-positive count gives an empty page
        // instead of an index error.
        if (start < 0 || start >= all.size() || count <= 0) {
            return result;
        }
        // Clamped to the list: with 400 entries, start 390 and count 20 give the 10 entries 390 to
        // 399.
        int end = Math.min(all.size(), start + count);
        ArrayList<Entry> page = new ArrayList<Entry>(all.subList(start, end));
        HashMap<CacheKey, Folder> found = new HashMap<CacheKey, Folder>();
        // One query per table and batch rather than one per item. found is keyed by item path, so
        // the loop below restores the page's order.
        fetch(page, true, found);
        fetch(page, false, found);
        for (Entry e : page) {
            Folder item = found.get((e.isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH).getChild(e.id));
            // A row deleted since the order was read is left out.
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /** Reads the rows of the page's images (or videos) and makes or refreshes their items. */
    private void fetch(ArrayList<Entry> page, boolean isImage, HashMap<CacheKey, Folder> found) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Entry e : page) {
            if (e.isImage == isImage) {
                ids.add(String.valueOf(e.id));
            }
        }
        CacheKey parent = isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH;
        Uri uri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = isImage ? LocalImage.PROJECTION : LocalVideo.PROJECTION;
        for (int from = 0; from < ids.size(); from += IN_BATCH) {
            int to = Math.min(ids.size(), from + IN_BATCH);
            StringBuilder where = new StringBuilder("_id IN (");
            for (int i = from; i < to; i++) {
                where.append(i == from ? "?" : ",?");
            }
            where.append(')');
            String[] args = ids.subList(from, to).toArray(new String[to - from]);
            Cursor c = app.getContentResolver().query(uri, projection, where.toString(), args, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    CacheKey key = parent.getChild(c.getInt(0));
                    found.put(key, MediaItemFactory.create(key, c, app, isImage));
                }
            } finally {
                c.close();
            }
        }
    }

    /** Deletes every photo and video of the folder. */
    @Override
    public void delete() {
        // The count is taken first, so the single page covers the whole order as it stands.
        for (MediaItem item : (ArrayList<MediaItem>) getMediaItems(0, getMediaItemCount())) {
            item.delete();
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            // Clearing under the lock and then marking the watcher dirty makes the next entries()
            // or reload() read the order again.
            entries = null;
        }
        watcher.markDirty();
    }
}
