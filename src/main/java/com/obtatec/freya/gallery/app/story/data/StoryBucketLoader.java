/*
 * Runs as a background job that builds the story albums. It first gathers bucket ids to exclude,
 * taken from StoryUtils' unselected paths and the other-folder table. It then queries MediaStore
 * images and videos outside those buckets, sorts the combined items with StoryGrouper.DATE_ORDER
 * and groups them by day. Each non-empty group fills a StoryAlbum fetched from the data manager at
 * the group's child index of the owner's path. The CancelSignal is checked between stages, and run
 * returns the resulting album list, which is empty when stories are disabled or nothing is found.
 */
package com.obtatec.freya.gallery.app.story.data;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.Folder;
import com.obtatec.freya.gallery.core.data.LocalImage;
import com.obtatec.freya.gallery.core.data.LocalVideo;
import com.obtatec.freya.gallery.core.data.MediaItemFactory;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.Job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class StoryBucketLoader implements Job {
    final StoryAlbumSet owner;
    /**
     * Set in run before collectBuckets is called, since collectBuckets reads its groups.
     */
    private StoryGrouper groupedItems;

    StoryBucketLoader(final StoryAlbumSet albumSet) {
        owner = albumSet;
    }

    /**
     * Each unselected path's suffix is parsed as a bucket id, then ids from the other_bucket_id
     * column are added, skipping ones already present. A parse failure is outside the try and
     * propagates. A query failure is logged, and the ids gathered so far are returned.
     */
    private ArrayList loadExcludedBucketIds() {
        Cursor cursor = null;
        final ArrayList excludedIds = new ArrayList();
        final String[] unselectedPaths = StoryUtils.getUnselectedPaths(owner.activity
                .getAppContext());
        if (unselectedPaths != null) {
            final int i = unselectedPaths.length;
            int k = 0;
            while (k < i) {
                final String unselectedPath = unselectedPaths[k];
                excludedIds.add(Integer.valueOf(Integer
                        .parseInt(CacheKey.fromString(unselectedPath).getSuffix())));
                k++;
            }
        }
        try {
            cursor = owner.activity
                    .getContentResolver()
                    .query(OtherFolderColumns.contentUri, new String[]{"other_bucket_id"}, null, null, null);
            // With no cursor or no rows, only the ids from the unselected paths are returned; the
            // finally block still closes the cursor.
            if (cursor == null || cursor.getCount() <= 0) {
                return excludedIds;
            }
            while (cursor.moveToNext()) {
                final int bucketId = cursor.getInt(0);
                if (!excludedIds.contains(Integer.valueOf(bucketId))) {
                    excludedIds.add(Integer.valueOf(bucketId));
                }
            }
        } catch (final Exception e) {
            Log.w("StoryAlbumSet", "", e);
            return excludedIds;
        } finally {
            Assertions.closeSilently(cursor);
        }
        return excludedIds;
    }

    /**
     * The index counts every group, empty ones included, so each group keeps the child path
     * matching its position. Empty groups are filled but not added to the list.
     */
    private void collectBuckets(final ArrayList list, final CancelSignal cancelsignal) {
        int i = 0;
        for (final Iterator iterator = groupedItems.groups.iterator(); iterator.hasNext(); ) {
            final ArrayList items = (ArrayList) iterator.next();
            if (cancelsignal.isCancelled()) {
                break;
            }
            final StoryAlbum bucket = (StoryAlbum) owner.dataManager.getMediaObject(owner.path.getChild(i));
            if (items == null) {
                bucket.albumItems = new ArrayList();
            } else {
                // Hands the group list to the album without copying; StoryAlbum.getMediaItems
                // copies on read.
                bucket.albumItems = items;
            }
            if (items.size() > 0) {
                list.add(bucket);
            }
            i++;
        }
    }

    private ArrayList queryMedia(final CancelSignal cancelsignal) {
        int imageCount = 0;
        final ArrayList mediaArray;
        final ArrayList excludedIds = loadExcludedBucketIds();
        final int excludedIdCount = excludedIds.size();
        String selection = null;
        // Ids [5, 9] give "bucket_id not in (5,9)". With no ids the selection stays null and every
        // bucket is queried. The values are Integers, so only numbers enter the SQL text.
        if (excludedIdCount > 0) {
            final StringBuffer condition = new StringBuffer();
            condition.append("bucket_id not in (");
            for (int i = 0; i < excludedIdCount; i++) {
                condition.append(excludedIds.get(i));
                if (i == excludedIdCount - 1) {
                    condition.append(")");
                } else {
                    condition.append(",");
                }
            }
            selection = condition.toString();
        }
        mediaArray = new ArrayList();
        owner.activity.getDataManager();
        final Cursor imageCursor = owner.activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, LocalImage.PROJECTION, selection, null,
                        "datetaken DESC, _id DESC");
        try {
            if (imageCursor != null) {
                // Returning here still runs the finally block, so the cursor is closed on cancel.
                if (cancelsignal.isCancelled()) {
                    return null;
                }
                imageCount = imageCursor.getCount();
                if (imageCursor.getCount() > 0) {
                    mediaArray.ensureCapacity(imageCount);
                    while (imageCursor.moveToNext()) {
                        // Column 0 is used as the row id to build the item's path under imagePath.
                        // The true flag marks an image, while the video loop passes false.
                        final int imageId = imageCursor.getInt(0);
                        final CacheKey imagePathKey = owner.imagePath.getChild(imageId);
                        final Folder image = (Folder) MediaItemFactory.create(imagePathKey,
                                imageCursor, owner.activity, true);
                        mediaArray.add(image);
                    }
                }
            }
        } finally {
            Assertions.closeSilently(imageCursor);
        }
        if (cancelsignal.isCancelled()) {
            return null;
        }
        final Cursor videoCursor = owner.activity
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalVideo.PROJECTION, selection, null, "datetaken DESC, _id DESC");
        try {
            if (videoCursor != null) {
                if (cancelsignal.isCancelled()) {
                    return null;
                }
                final int videoCursorCount = videoCursor.getCount();
                if (videoCursorCount > 0) {
                    // Grows the list to fit images and videos together before the second batch is
                    // appended.
                    mediaArray.ensureCapacity(videoCursorCount + imageCount);
                    while (videoCursor.moveToNext()) {
                        final int videoId = videoCursor.getInt(0);
                        final CacheKey videoPathKey = owner.videoPath
                                .getChild(videoId);
                        final Folder video = (Folder) MediaItemFactory.create(videoPathKey,
                                videoCursor, owner.activity, false);
                        mediaArray.add(video);
                    }
                }
            }
        } finally {
            Assertions.closeSilently(videoCursor);
        }
        return mediaArray;
    }

    @Override
    public final Object run(final CancelSignal cancelsignal) {
        cancelsignal.setMode(0);
        final ArrayList buckets = new ArrayList();
        if (IntentUtils.isStoryEnabled()) {
            final ArrayList items = queryMedia(cancelsignal);
            // Cancellation (a null from queryMedia) and an empty result both leave buckets empty.
            if (items != null && items.size() != 0 && !cancelsignal.isCancelled()) {
                groupedItems = new StoryGrouper();
                final StoryGrouper storyGrouper = groupedItems;
                if (!cancelsignal.isCancelled()) {
                    // Sorting comes before grouping so that groupByDay sees images and videos in
                    // one date order.
                    Collections.sort(items, StoryGrouper.DATE_ORDER);
                    storyGrouper.groupByDay(items);
                }
                collectBuckets(buckets, cancelsignal);
            }
        }
        return buckets;
    }
}
