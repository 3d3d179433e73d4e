/*
 * Album that lists photos and videos from the media store for the story cover, restricted by
 * bucket. Cover bucket ids come from StoryUtils cover paths and excluded ids from the
 * OtherFolderColumns provider. Queries target cover buckets that are not excluded, and fall back
 * to every non-excluded bucket when that set is empty or yields nothing. enumerateItems streams
 * all matches to a listener, while getCoverMediaItem returns only the first. Count, paged access
 * and name throw UnsupportedOperationException.
 */
package com.obtatec.freya.gallery.app.story.data;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.LocalImage;
import com.obtatec.freya.gallery.core.data.LocalVideo;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.MediaItemFactory;
import com.obtatec.freya.gallery.core.data.MediaListener;

import java.util.ArrayList;

public final class StoryCoverAlbum extends Album {

    private final AppComponents activity;
    private final CacheKey imagePath;
    private final CacheKey videoPath;
    /**
     * Cover bucket ids, or null when there are no cover paths; written by loadBucketIds and read
     * under the instance lock.
     */
    private int[] bucketIds;

    public StoryCoverAlbum(final CacheKey path, final AppComponents application) {
        super(path, nextVersionNumber());
        activity = application;
        imagePath = LocalImage.ITEM_PATH;
        videoPath = LocalVideo.ITEM_PATH;
        // loadBucketIds is public and can be called again later to refresh these ids.
        loadBucketIds();
    }

    @Override
    public int getMediaItemCount() {
        throw new UnsupportedOperationException("Cannot StoryCoverAlbum getMediaItemCount");
    }

    @Override
    public ArrayList getMediaItems(int startIndex, int count) {
        throw new UnsupportedOperationException("Cannot StoryCoverAlbum getMediaItem");
    }

    @Override
    public void enumerateItems(MediaListener listener) {
        // Works on a reference copied under the lock, so a concurrent loadBucketIds cannot swap
        // the array mid-scan.
        int[] bucketIds;
        synchronized (this) {
            bucketIds = this.bucketIds;
        }

        // Queried on every call, so changes to excluded folders take effect without a refresh.
        final ArrayList otherBucketIds = getOtherBucketIds();
        if (null == bucketIds) {
            loadItems(listener, buildBucketIdNotIn(otherBucketIds));
        } else {
            // Cover ids {10, 20, 30} with excluded [20] give diff [10, 30] and the selection
            // "bucket_id in (10,30)".
            final ArrayList diff = subtractIds(bucketIds, otherBucketIds);

            if (0 == diff.size()) {
                loadItems(listener, buildBucketIdNotIn(otherBucketIds));
            } else {
                // A zero count means the listener received nothing from the cover buckets, so it
                // sees only the fallback results.
                if (0 == loadItems(listener, buildBucketIdIn(diff))) {
                    loadItems(listener, buildBucketIdNotIn(otherBucketIds));
                }
            }
        }
    }

    /**
     * Runs one selection against images and then videos, each sorted newest DATE_TAKEN first with
     * _ID breaking ties. Every row goes to the listener, and all images precede all videos, so the
     * combined stream is not in a single date order. Returns the total number of rows reported.
     */
    private int loadItems(final MediaListener listener, final String where) {
        int res = 0;
        Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, LocalImage.PROJECTION,
                        where, null, MediaStore.Images.Media.DATE_TAKEN + " DESC, "
                                + MediaStore.Images.Media._ID + " DESC");
        activity.getDataManager();
        try {
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Column 0 of the projection is read as the row id, which becomes the child
                    // key under the image path.
                    int id = cursor.getInt(0);
                    listener.onMediaItem(MediaItemFactory.create(imagePath.getChild(id),
                            cursor, activity, true));
                    res++;
                }
            }
        } finally {
            // Closing in finally keeps the cursor from leaking when the listener throws.
            Assertions.closeSilently(cursor);
        }

        Cursor videoCursor = activity.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalVideo.PROJECTION,
                        where, null, MediaStore.Video.Media.DATE_TAKEN + " DESC, "
                                + MediaStore.Video.Media._ID + " DESC");
        try {
            if (null != videoCursor && videoCursor.getCount() > 0) {
                while (videoCursor.moveToNext()) {
                    int id = videoCursor.getInt(0);
                    listener.onMediaItem(MediaItemFactory.create(videoPath.getChild(id),
                            videoCursor, activity, false));
                    res++;
                }
            }
        } finally {
            Assertions.closeSilently(videoCursor);
        }

        return res;
    }

    /**
     * An empty list yields null, which the content resolver treats as no filter, so every bucket
     * matches; [20, 40] gives "bucket_id not in (20,40)".
     */
    private static String buildBucketIdNotIn(final ArrayList otherBucketIds) {
        String where = null;
        int size = otherBucketIds.size();
        if (size > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("bucket_id not in (");
            for (int index = 0; index < size; index++) {
                sb.append(otherBucketIds.get(index));
                if (index == size - 1) {
                    sb.append(")");
                } else {
                    sb.append(",");
                }
            }

            where = sb.toString();
        }

        return where;
    }

    /**
     * Callers pass only a non-empty list; [10, 30] gives "bucket_id in (10,30)".
     */
    private static String buildBucketIdIn(final ArrayList bucketIds) {
        StringBuffer sb = new StringBuffer();
        sb.append("bucket_id in (");
        for (int index = 0, size = bucketIds.size(); index < size; index++) {
            sb.append(bucketIds.get(index));
            if (index == size - 1) {
                sb.append(")");
            } else {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * contains compares boxed Integers by value, so each int here matches an id read from the
     * cursor; the order of allIds is kept.
     */
    private static ArrayList subtractIds(final int[] allIds, final ArrayList otherIds) {
        final ArrayList diffIds = new ArrayList();
        for (int id : allIds) {
            if (!otherIds.contains(id)) {
                diffIds.add(id);
            }
        }
        return diffIds;
    }

    /**
     * When the provider query fails it logs and returns an empty list, so the failure counts as no
     * excluded buckets.
     */
    private ArrayList getOtherBucketIds() {
        final ArrayList bucketIds = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(
                    OtherFolderColumns.contentUri, new String[] {
                        "other_bucket_id"
                    }, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bucketIds.add(cursor.getInt(0));
                }
            }

        } catch (Exception ex) {
            Log.w("StoryCoverAlbum", "", ex);

        } finally {
            Assertions.closeSilently(cursor);
        }

        return bucketIds;
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("Cannot StoryCoverAlbum getName");
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    /**
     * The same path that CoverAlbumSet maps to this class.
     */
    public static final CacheKey COVER_PATH = CacheKey.fromString("/cover/all");

    /**
     * Each cover path's suffix is parsed as an int bucket id, and a non-numeric suffix makes
     * Integer.parseInt throw. The array is built outside the lock and published in one assignment.
     */
    public void loadBucketIds() {
        String[] paths = StoryUtils.getCoverPaths(activity.getAppContext());
        if (null == paths) {
            synchronized (this) {
                bucketIds = null;
            }
        } else {
            int[] bucketIds = new int[paths.length];
            for (int index = 0; index < paths.length; index++) {
                bucketIds[index] = Integer.parseInt(CacheKey.fromString(paths[index]).getSuffix());
            }
            synchronized (this) {
                this.bucketIds = bucketIds;
            }
        }
    }

    @Override
    public long getDataVersion() {
        return dataVersion;
    }

    /**
     * Uses the same selection and fallback as enumerateItems but returns only the first match, or
     * null when nothing matches.
     */
    @Override
    public MediaItem getCoverMediaItem() {
        int[] bucketIds;
        synchronized (this) {
            bucketIds = this.bucketIds;
        }

        final ArrayList otherBucketIds = getOtherBucketIds();
        MediaItem coverItem = null;

        if (null == bucketIds) {
            coverItem = queryFirstItem(buildBucketIdNotIn(otherBucketIds));
        } else {
            final ArrayList diff = subtractIds(bucketIds, otherBucketIds);
            if (0 == diff.size()) {
                coverItem = queryFirstItem(buildBucketIdNotIn(otherBucketIds));
            } else {
                coverItem = queryFirstItem(buildBucketIdIn(diff));

                if (null == coverItem) {
                    coverItem = queryFirstItem(buildBucketIdNotIn(otherBucketIds));
                }
            }
        }

        return coverItem;
    }

    /**
     * Asks each provider for one row through the "limit" query parameter, trying images first and
     * videos only when no image matched. No sort order is given, so the provider decides which row
     * comes first.
     */
    private MediaItem queryFirstItem(final String where) {
        MediaItem res = null;
        Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "0,1").build(), LocalImage.PROJECTION,
                        where, null, null);
        activity.getDataManager();
        try {
            if (null != cursor && cursor.getCount() > 0
                    && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                return MediaItemFactory.create(imagePath.getChild(id), cursor, activity, true);
            }
        } finally {
            Assertions.closeSilently(cursor);
        }

        cursor = activity.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "0,1").build(),
                        LocalVideo.PROJECTION, where, null, null);
        try {
            if (null != cursor && cursor.getCount() > 0
                    && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                return MediaItemFactory.create(videoPath.getChild(id), cursor, activity, false);
            }

        } finally {
            Assertions.closeSilently(cursor);
        }

        return res;
    }
}
