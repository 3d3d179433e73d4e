package com.obtatec.freya.gallery.app.trash.media;

import android.net.Uri;

import com.obtatec.freya.gallery.app.trash.provider.TrashProvider;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;

public final class TrashVideoItem extends TrashMediaItem {

    public TrashVideoItem(CacheKey key, AppComponents app, int mediaId) {
        super(key, app, mediaId);
    }

    public TrashVideoItem(CacheKey key, AppComponents app, TrashEntry entry) {
        super(key, app, entry);
    }

    @Override
    public final int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_PLAY;
    }

    /**
     * Thumbnails are frames of the video's copy in the trash, the file named by trashName.
     */
    @Override
    public final Job requestImage(DecodeOptions params) {
        return new TrashCachedRequest(params, trashSource);
    }

    /**
     * Built from the current trashSource record, so after updateItem swaps the entry the URI
     * follows the new trashName.
     */
    @Override
    public final Uri getContentUri() {
        return TrashProvider.CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(trashSource.getRecord().trashName)).build();
    }

    @Override
    public final Uri getThumbUri() {
        return super.getThumbUri();
    }
}
