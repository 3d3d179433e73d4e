/*
 * Image item for a trashed photo: both decoding jobs read from trashSource, the content URI points
 * at TrashProvider by trash file name, and rotation comes from the stored record.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.net.Uri;

import com.obtatec.freya.gallery.app.trash.provider.TrashProvider;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.util.Job;

public final class TrashImageItem extends TrashMediaItem {
    public TrashImageItem(CacheKey cacheKey, AppComponents appComponents, int mediaId) {
        super(cacheKey, appComponents, mediaId);
    }

    public TrashImageItem(CacheKey cacheKey, AppComponents components, TrashEntry entry) {
        super(cacheKey, components, entry);
    }

    @Override
    public final Job requestLargeImage() {
        // Region decoding reads straight from the trash entry rather than through the content URI.
        return new RegionImageRequest(trashSource);
    }

    @Override
    public final Job requestImage(DecodeOptions config) {
        // The full decode gets this item as well as the entry and the caller's decode options.
        return new FullImageRequest(this, trashSource, config);
    }

    @Override
    public final Uri getContentUri() {
        // The URI is TrashProvider.CONTENT_URI with the trash file name (trashName) appended, which
        // is what TrashProvider.openFile resolves.
        return TrashProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(trashSource.getRecord().trashName)).build();
    }

    @Override
    public final int getRotation() {
        return itemInfo.rotation;
    }

    @Override
    public final int getSupportedOperations() {
        // Only deletion and full-image viewing are offered, so any other operation flag is absent
        // for trashed images.
        return SUPPORT_DELETE | SUPPORT_FULL_IMAGE;
    }
}
