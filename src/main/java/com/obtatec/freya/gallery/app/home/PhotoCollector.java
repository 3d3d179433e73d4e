/*
 * MediaListener that appends each reported item, in report order, to the list passed in at
 * construction, which the caller owns and reads.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.MediaListener;

import java.util.ArrayList;

final class PhotoCollector implements MediaListener {

    final DatePhotoFinder owner;
    final ArrayList photos;

    PhotoCollector(DatePhotoFinder owner, ArrayList photos) {
        this.owner = owner;
        this.photos = photos;
    }

    @Override
    public final void onMediaItem(MediaItem item) {
        this.photos.add(item);
    }
}
